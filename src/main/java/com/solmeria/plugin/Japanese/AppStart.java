/*
 * Shows a static help page in a WebView. The page is built as one HTML string and has three
 * sections, which the links at the top jump to through in-page anchors. An insets listener sets
 * the WebView's margins to the system bar sizes so the bars don't cover the page, and it keeps the
 * status bar visible. There is no other state and no other screen.
 */
package com.solmeria.plugin.Japanese;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

public class AppStart extends Activity {
	
	/**
	 * The view and the page are rebuilt on every creation. Nothing is read back from
	 * savedInstanceState because the page never changes.
	 */
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The WebView is made in code, so no layout resource backs this screen.
        WebView webView = new WebView(this);
		// The width fills the parent and the height follows the content.
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(webView);
		// The listener runs each time the window sends insets, for example after rotation or when
		// the bars change. The margins are recomputed on each call rather than set once. Margins
		// move the whole WebView inside the bars, where padding would only move its content.
		ViewCompat.setOnApplyWindowInsetsListener(webView, (v, insets) -> {

			// Get system bars insets (status bar + navigation bar)
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

			// Apply margins to avoid overlap
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			// Each margin copies the matching system bar inset. For example, a 63 px status bar
			// and a 126 px navigation bar give topMargin 63 and bottomMargin 126, with left and
			// right at 0 in portrait.
			marginLayoutParams.leftMargin = bars.left;
			marginLayoutParams.topMargin = bars.top;
			marginLayoutParams.rightMargin = bars.right;
			marginLayoutParams.bottomMargin = bars.bottom;
			// Setting the changed params back requests a new layout. Without this step, the new
			// margins would not take effect.
			v.setLayoutParams(marginLayoutParams);

			// A controller is made for this window on each inset pass so it can show the status
			// bar again if it was hidden.
			WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(getWindow(), v);

			// display statusBars
			windowInsetsController.show(WindowInsetsCompat.Type.statusBars());

			// The insets are returned unconsumed, so anything else that handles insets still
			// receives the full values.
			return insets;
		});

        // The style makes links black with no underline, and underlines them only on hover. The
        // three links point to fragments "set", "dsc" and "ref", and the sections below must
        // declare anchors with these same names.
        String juyo_txt = "<html><style>"
                + "A:link {color:black;text-decoration:none;} "
                + "A:visited {color:black;text-decoration:none;} "
                + "A:active  {color:black;text-decoration:none;} "
                + "A:hover  {color:444444;text-decoration:underline}" + "</style>"
                + "<body><font size=3>"
                + "<a href=\"#set\">1.Setting</a><br>"
                + "<a href=\"#dsc\">2.Description of app</a><br>"
                + "<a href=\"#ref\">3.References</a>"
                + "</font><br><br><font size=4>";

        // The anchor name "set" matches the first link's fragment. If either one is renamed, the
        // link stops working.
        juyo_txt += "<b><a name=\"set\">1. Setting</a></b>";
        juyo_txt += "<br>To utilize this app, go to B16x2 Keyoard that <font color=\"0080C0\">was already set as default keyboard</font>, <br><br>and at special mode, <br>";
        juyo_txt += "long press [lang] &#x2192 1st or 2nd dictionary settings &#x2192 select dictionary &#x2192 Japanese. <br><br>";
        juyo_txt += "After that, you can see a list of Kanji and Kanna at the top when you type a word.<br><br>";
        juyo_txt += "Attention : you cannot see it at the Tutor's own keyboard - shown at game mode or before being set as default keyboard. <br><br>";

        // The anchor "dsc" is the target of the second link at the top.
        juyo_txt += "<b><a name=\"dsc\">2.Description of app</a></b><br>This app is for inputting Kanji, word prediction and spelling error check for Japanese within B16x2 Keyboard. <br><br> ";
        juyo_txt += "1. If this app is not connected to B16x2 Keyboard because you do not use this app long, you need to run this app and see this screen once. <br><br>";
        juyo_txt += "2. If you have trouble with speed in a low level device, you are recommended \"no sound\". <br><br>";
        juyo_txt += "3. To see only Kanji, one tap third menu key in case it is blank - Kanji mode. If you one tap it again, you can return to nomal mode. <br>";
        juyo_txt += "<br>4.To input Kanji with Kundoku</b><br>Two or more syllable-stem words : Try inputting as they are. If by any chance you cannot find out its Kanji, follow as below. <br>";
        juyo_txt += "one-syllable-stem words : If you cannot find out its Kanji, long press third menu key in case it is blank - Kundoku mode. Nonetheless, if still you cannot find, try inputting the first letter('y' in case of vowel) of ennding of basic form as English.<br>";
        juyo_txt += "<br>5. To save Kanji and Kanna together as a vocabulary, long press [Enter] key to go into combined-saving mode, under which you can save Kanji, Hiragana and Katagana as a vocabulary. By long press [Enter] again the accumulated words are saved as one. If the letters are over 10, the mode is automatically released. <br><br>";
        juyo_txt += "6. You can remove wrong or unnecessary words from your vocabularies by long press a word of the list. <br><br>";

        // This section describes keyboard behaviour in the host keyboard, not anything this
        // activity does.
        juyo_txt += "** Ascii symbols except #*'@ are regarded as a separator, inputting which will complete composing text. <br>";
        juyo_txt += "<br>7. After your skill is up, you can try auto correction on, at normal mode. At first you should keep it off. After your vocabularies are enough accumuated, you had better try it on. Especially as you type a lot fast, it is helpful to reduce spelling errors otherwise passed. The more your vocabularies are, the more exact the auto correction is. Nonetheless don't expect so much. Try to correctly type first. If the word is long or difficult, you would rather pick it from the list. <br><br>";

        juyo_txt += "Regardless of auto correction on or off, you can write the typed word as it is by selecting the first word that is always the same as typed, or [&#x2192] in input method1. <br>";
        juyo_txt += "<br>* Any third party developers can develop their own word prediction app plugged in B16x2 Keyboard: <font color=\"0080C0\">www.keyboard-maker.example/b16x2/crdict.html</font>. <br><br>";

        // The anchor "ref" is the target of the third link. The license text that follows must
        // stay word for word, because the license requires its notice in all copies.
        juyo_txt += "<b><a name=\"ref\">3. References</a></b><br>This app was created based on Kanji DB extracted from SKK and KAKASI dictionary under GNU GPL, and Kana word DB extracted from GitHub/samsample/FrequencyWords under MIT license as below: <br><br>";
        juyo_txt += "MIT License <br><br>";
        juyo_txt += "Copyright (c) 2016 Sam Sample <br><br>";
        juyo_txt += "Permission is hereby granted, free of charge, to any person obtaining a copy of this software and associated documentation files (the \"Software\"), to deal in the Software without restriction, including without limitation the rights to use, copy, modify, merge, publish, distribute, sublicense, and/or sell copies of the Software, and to permit persons to whom the Software is furnished to do so, subject to the following conditions: <br><br>";
        juyo_txt += "The above copyright notice and this permission notice shall be included in all copies or substantial portions of the Software. <br><br>";
        juyo_txt += "THE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND, EXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF MERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND NONINFRINGEMENT. IN NO EVENT SHALL THE AUTHORS OR COPYRIGHT HOLDERS BE LIABLE FOR ANY CLAIM, DAMAGES OR OTHER LIABILITY, WHETHER IN AN ACTION OF CONTRACT, TORT OR OTHERWISE, ARISING FROM, OUT OF OR IN CONNECTION WITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE. ";


        // This closes the size-4 font tag opened at the end of the header, then the body and the
        // html.
        juyo_txt += "<br></font></body>"
                + "</html>";
        
        // With loadDataWithBaseURL the markup is used as given, so the '#' in the fragment links
        // needs no percent-encoding, unlike with loadData. With a null base URL, relative links
        // have nothing to resolve against.
        webView.loadDataWithBaseURL(null, juyo_txt, "text/html", "utf-8", null);
    }
	
	/**
	 * Returning true shows the options menu, but nothing is added to it, so it stays empty.
	 */
	@Override
	   public boolean onCreateOptionsMenu(Menu menu) {
	      return true;
	   }
}
