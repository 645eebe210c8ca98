/*
 * Shows a help dialog sized to 80% of the screen, with one image chosen by page number and an OK
 * button that closes it. Screen metrics come from static fields on TabBar, and the button's size
 * and font are set through TabBar.setButtonSize.
 */
package com.talvivex.qmdv11;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Help {
	
	public static void helpDialog(Context context, int helpPage) {
		 
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.help);
		// Back and outside taps no longer dismiss the dialog, so the OK button's listener is the
		// only way to close it.
		dialog.setCancelable(false);
		
		int screenWidth, screenHeight;
		// Converts dp to pixels: for example, dpWidth 640 at density 2.0 gives 640 * 0.8 * 2 =
		// 1024 px, truncated by the int cast.
		screenWidth = (int) (TabBar.dpWidth * 0.80 * TabBar.density);
		screenHeight = (int) (TabBar.dpHeight * 0.80 * TabBar.density);
		dialog.getWindow().setLayout(screenWidth, screenHeight);
		dialog.setTitle("Help...");
		
		// pick help image for the requested help page
	    ImageView image = (ImageView) dialog.findViewById(R.id.helpimage);
	    // Only pages 1 to 10 and 20 to 22 set an image, and page 1 maps to help0. Any other value
	    // leaves the image view as the layout defines it.
	    if(helpPage == 1)
	    	image.setImageResource(R.drawable.help0);
	    if(helpPage == 2)
	    	image.setImageResource(R.drawable.help_2);
	    if(helpPage == 3)
	    	image.setImageResource(R.drawable.help_3);
	    if(helpPage == 4)
	    	image.setImageResource(R.drawable.help_4);
	    if(helpPage == 5)
	    	image.setImageResource(R.drawable.help_5);
	    if(helpPage == 6)
	    	image.setImageResource(R.drawable.help_6);
	    if(helpPage == 7)
	    	image.setImageResource(R.drawable.help_7);
	    if(helpPage == 8)
	    	image.setImageResource(R.drawable.help_8);
	    if(helpPage == 9)
	    	image.setImageResource(R.drawable.help_9);
	    if(helpPage == 10)
	    	image.setImageResource(R.drawable.help_10);
	    
	    if(helpPage == 20)
	    	image.setImageResource(R.drawable.help_20);
	    if(helpPage == 21)
	    	image.setImageResource(R.drawable.help_21);
	    if(helpPage == 22)
	    	image.setImageResource(R.drawable.help_22);		
		
		Button ok = (Button) dialog.findViewById(R.id.help_ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();	
				}
			});
		//set button size
		
		float buttonWidth = TabBar.dpWidth / 640.0f * 90.0f;
		// Button sizes scale against a 640x360 dp reference; at dpHeight 360 the button is 20
		// units tall.
		float buttonHeight = TabBar.dpHeight / 360.0f * 20.0f;
		// Adding 0.5 before the cast rounds to the nearest size; at dpHeight 720 this gives 24.5,
		// stored as 24.
		int buttonFontSize = (int) (TabBar.dpHeight / 360.0 * 12.0 + 0.5);
		TabBar.setButtonSize(ok, null, buttonWidth, buttonHeight, buttonFontSize);
		dialog.show();
    }
}
