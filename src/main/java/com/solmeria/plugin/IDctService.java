package com.solmeria.plugin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Dictionary service interface for accessing the dictionary database.
 * This is a bridge between client application and server service's
 * implementation.
 */
public interface IDctService extends IInterface{
	/**
	 * Written by the proxy as the first item of every call and checked by the stub, so both sides
	 * must use the same string or every call is rejected.
	 */
	String DESCRIPTOR = "com.solmeria.plugin.IDctService";

	public void addUsDb(String new_word, String old_word, int wf, int eif) throws RemoteException;
	public int delUsDb(String old_word, String new_word) throws RemoteException;
    /**
     * Parameter order is the wire order: the stub reads word, cls, pos, count, km_spell in exactly
     * this sequence.
     */
    public List<String> CandidateList(String word, String cls, String pos, int count, int km_spell) throws RemoteException;
	public List<String> GetData() throws RemoteException;
	
	/** Local-side IPC implementation stub class. */
	public static abstract class Stub extends Binder implements IDctService {

		/** Construct the stub and attach it to the interface. */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.solmeria.plugin.IDctService interface,
		 * generating a proxy if needed.
		 */
		public static IDctService asInterface(IBinder obj) {
			// A null binder yields a null service, so callers must check before use.
			if ((obj == null)) {
				return null;
			}
			// In the same process this returns the stub itself and calls skip parceling; across
			// processes a Proxy marshals each call.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDctService))) {
				return ((IDctService) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Every call transaction must carry this interface's token
			if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
				// Only call codes carry the token; system codes like INTERFACE_TRANSACTION are
				// sent without one and must not be checked.
				data.enforceInterface(DESCRIPTOR);
			}
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_GetData: {
				List<String> _result = this.GetData();
				reply.writeNoException();
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_CandidateList: {
				// Reads must mirror the proxy's writes; swapping two reads silently shifts every
				// later argument.
				List<String> _result = this.CandidateList(data.readString(), data.readString(), data.readString(), data.readInt(), data.readInt());
				reply.writeNoException();
				reply.writeStringList(_result);
				return true;
			}
			case TRANSACTION_addUsDb: {
				// Order here is new_word then old_word, matching addUsDb's parameter list.
				this.addUsDb(data.readString(), data.readString(), data.readInt(), data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_delUsDb: {
				// delUsDb sends old_word first, the reverse of addUsDb, so the two calls cannot
				// share read code.
				int _result = this.delUsDb(data.readString(), data.readString());
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			// Unknown codes go to Binder's default handling, which reports them as not handled.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * These codes are the wire contract: GetData is FIRST_CALL_TRANSACTION + 0, and delUsDb is
		 * + 3. Renumbering breaks clients built against the old numbers.
		 */
		static final int TRANSACTION_GetData = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_CandidateList = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_addUsDb = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_delUsDb = (IBinder.FIRST_CALL_TRANSACTION + 3);
	
		/** Client-side IPC proxy class. */
		private static class Proxy implements IDctService {
		    private IBinder mRemote;
		    Proxy(IBinder remote) {
		        mRemote = remote;
		    }
		    public IBinder asBinder() {
		        return mRemote;
		    }
		    public String getInterfaceDescriptor() {
		        return DESCRIPTOR;
		    }
		    
		    public void addUsDb(String new_word, String old_word, int wf, int eif) throws RemoteException {
		    	Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        
		        try {
		            _data.writeInterfaceToken(IDctService.DESCRIPTOR);
		            _data.writeString(new_word);	// query parameter
		            _data.writeString(old_word);	// query parameter
		            _data.writeInt(wf);	// query parameter
		            _data.writeInt(eif);	// query parameter	            
		            // call server's implementation method, and wait for reply
		            mRemote.transact(IDctService.Stub.TRANSACTION_addUsDb, _data, _reply, 0);
		            // Rethrows an exception the server wrote into the reply, and must come before
		            // any result is read.
		            _reply.readException();
		        }
		        finally {
		            // Recycling in finally returns both parcels to the pool even when transact or
		            // readException throws.
		            _reply.recycle();	// free up Parcel object
		            _data.recycle();
		        }
			}
		    
		    
		    public int delUsDb(String old_word, String new_word) throws RemoteException {
		    	int del_result = 0;
		    	Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();
		        
		        try {
		            _data.writeInterfaceToken(IDctService.DESCRIPTOR);
		            _data.writeString(old_word);	// query parameter
		            _data.writeString(new_word);	// query parameter
		            
		            // call server's implementation method, and wait for reply
		            mRemote.transact(IDctService.Stub.TRANSACTION_delUsDb, _data, _reply, 0);
		            _reply.readException();
		            // get reply data
		            del_result = _reply.readInt();
		        }
		        finally {
		            _reply.recycle();	// free up Parcel object
		            _data.recycle();
		        }
		        return del_result;
			}
		    
		    
		    public List<String> CandidateList(String word, String cls, String pos, int count, int km_spell) throws RemoteException
		    {
		    	List<String> result;
		    	Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();

		        try {
		            _data.writeInterfaceToken(IDctService.DESCRIPTOR);
		            _data.writeString(word);	// query parameter
		            _data.writeString(cls);	// query parameter
		            _data.writeString(pos);	// query parameter
		            _data.writeInt(count);
		            _data.writeInt(km_spell);
		            // call server's implementation method, and wait for reply
		            mRemote.transact(IDctService.Stub.TRANSACTION_CandidateList, _data, _reply, 0);
		            // On a server exception this throws, so the result is never read from an error
		            // reply.
		            _reply.readException();
		            // get reply data
		            result = _reply.createStringArrayList();
		        }
		        finally {
		            _reply.recycle();	// free up Parcel object
		            _data.recycle();
		        }
		        return result;	// return to client
		    }
		    
		    public List<String> GetData() throws RemoteException
		    {
		    	List<String> result;
		    	Parcel _data = Parcel.obtain();
		        Parcel _reply = Parcel.obtain();

		        try {
		            _data.writeInterfaceToken(IDctService.DESCRIPTOR);
		            // call server's implementation method, and wait for reply
		            mRemote.transact(IDctService.Stub.TRANSACTION_GetData, _data, _reply, 0);
		            _reply.readException();
		            // get reply data
		            result = _reply.createStringArrayList();
		        }
		        finally {
		            _reply.recycle();	// free up Parcel object
		            _data.recycle();
		        }
		        return result;	// return to client	    	
			}
		    
		}
	}
	
	/**
	 * No-op implementation: both list methods return null and delUsDb returns 0, so callers must
	 * handle null lists.
	 */
	public static class Default implements IDctService {
	    @Override public List<String> CandidateList(String word, String cls, String pos, int count, int km_spell) throws RemoteException {
	      return null;
	    }
	    @Override public List<String> GetData() throws RemoteException {
	      return null;
	    }
	    
	    @Override public void addUsDb(String new_word, String old_word, int wf, int eif) throws RemoteException{};
		@Override public int delUsDb(String old_word, String new_word) throws RemoteException {return 0;};
	    
	    @Override
	    public IBinder asBinder() {
	      // Not backed by any binder, so it cannot be passed across processes.
	      return null;
	    }
	  }

}
