/*
 * Gives the whole app one holder for its fonts and palette through getInstance. Each typeface is
 * loaded from the app's assets on its first request and cached in a field, so the Context passed
 * in is used only on that first call. The colour getters build fully opaque packed colour ints
 * from fixed RGB values each time they are called.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Shared typefaces and colors for the app design.
 */
public class ThemeResources 
{

	Typeface bodyTypeface;
	Typeface tangerineTypeface;
	Typeface chilankaTypeface;
	
	private static ThemeResources instance;

	/**
	 * Builds the single instance on the first call and returns the same one after that.
	 */
	public static ThemeResources getInstance ()
	{
		if (instance == null)
		{
			instance = new ThemeResources ();
			ThemeResources.initialize();
		}
		return instance;
	}

	private static void initialize ()
	{
	}

  /**
   * Later calls return the cached font and ignore the context.
   */
  public Typeface getTangerineTypeface (Context context) 
  {
    if (tangerineTypeface == null)
    {
      tangerineTypeface =   Typeface.createFromAsset(context.getAssets(),
                                            "fonts/Tangerine-Bold.ttf");    
    }
      
    return tangerineTypeface;
  }
                                             
  
	public Typeface getChilankaTypeface (Context context) 
	{
		if (chilankaTypeface == null)
		{
			chilankaTypeface =   Typeface.createFromAsset(context.getAssets(), 
																						 "fonts/Chilanka-Regular.ttf");		
		}
			
		return chilankaTypeface;
	}

	public Typeface getNunitoTypeface (Context context) 
	{
		if (bodyTypeface == null)
		{
			bodyTypeface =   Typeface.createFromAsset(context.getAssets(), 
																						 "fonts/nunito_regular.ttf");		
		}
		
		return bodyTypeface;
	}

	/**
	 * Color.rgb sets alpha to 255, so every colour here is opaque.
	 */
	public int getOrangeColor ()
	{
		return Color.rgb (198, 98, 0);
	}

	public int getDarkRedColor ()
	{
		return Color.rgb (145, 0, 0);
	}
	
	public int getGreenColor ()
	{
		return Color.rgb (25, 105, 0);
	}

	public int getBlueColor ()
	{
		return Color.rgb (33, 40, 132);
	}	
	
	public int getGreyColor ()
	{
		return Color.rgb (115, 115, 115);
	}

	public int getBrownColor ()
	{
		return Color.rgb (67, 49, 29);
	}		
}
