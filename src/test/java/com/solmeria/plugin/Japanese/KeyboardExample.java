/*
 * Plays the client side of DctService inside a Robolectric test. bind resolves the service from
 * the manifest, starts it and wraps its binder so that every call is marshalled. run feeds words
 * from a system property through that interface and prints what comes back. DctServiceTest reuses
 * bind before each test.
 */
package com.solmeria.plugin.Japanese;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.solmeria.plugin.IDctService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the keyboard app's part, with Robolectric as the host: starts AppStart, binds DctService
 * through the manifest's action and sends it the words given in -Dwords. Started by name (README).
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardExample {

    /**
     * Binds DctService as the keyboard app does from its own process: the Intent carries the
     * manifest's action, and the calls go through IDctService.Stub.Proxy and Stub.onTransact.
     */
    static IDctService bind() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(IDctService.DESCRIPTOR).setPackage(context.getPackageName());
        ResolveInfo found = context.getPackageManager().resolveService(intent, 0);
        // If no service answers the action, found is null and this line throws.
        Class<? extends Service> cls = Class.forName(found.serviceInfo.name).asSubclass(Service.class);
        final IBinder service = Robolectric.buildService(cls, intent).create().get().onBind(intent);
        // a plain Binder holds no local interface, so asInterface hands back the Proxy
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Forwarding the raw transaction sends the Proxy's Parcels straight into the
                // service's own binder and its onTransact.
                return service.transact(code, data, reply, flags);
            }
        };
        return IDctService.Stub.asInterface(remote);
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(AppStart.class).setup();
        IDctService dct = bind();
        // With no property set, the split yields one empty word, which is then looked up and added
        // like any other.
        String[] words = System.getProperty("words", "").trim().split("\\s+");
        for (String word : words) {
            System.out.println("candidates for " + word + ": " + dct.CandidateList("", "", word, 10, 0));
            // Each word is learned only after its candidates are printed, so a repeated word shows
            // its own earlier entry.
            dct.addUsDb(word, "", 0, 0);
        }
        // the first word as the previous entry: the word that followed it is suggested
        dct.addUsDb(words[0], "", 0, 1);
        System.out.println("next words after " + words[0] + ": " + dct.CandidateList("", "", "", 10, 0));
        System.out.println("GetData: " + dct.GetData());
    }
}
