/*
 * Builds a statistics panel from the efectividad layout and sizes every piece in units of scale,
 * which is one hundredth of the smaller screen side, so the panel keeps its proportions on any
 * screen. The constructor computes scale first and then runs buildLayout once. buildLayout loads
 * and scales the paper and post-it bitmaps, sets them as backgrounds, and looks up the text views
 * that the setters later fill. Counts and percentages are pushed in through the setNro and
 * setPorcentaje methods, and these can only run after construction, since they write to views that
 * buildLayout assigns.
 */
package stats;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.core.ImageUtils;
import app.core.ThemeResources;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;

public class EffectivenessView extends LinearLayout {

	/**
	 * Root container of the inflated layout; the only change made to it here is its top padding.
	 */
	private LinearLayout mainLayout;
	
	/**
	 * Pixels per one percent of the smaller screen side. For example, a 720x1280 screen gives 7.2,
	 * so 100f * scale is 720 px, the full short side.
	 */
	private float scale;

	/**
	 * Number views assigned in buildLayout and written by the public setters, so buildLayout must
	 * have run before any setter is called.
	 */
	private AutoResizeTextView gamesCountView;
	private AutoResizeTextView fastCountView;
	private AutoResizeTextView fastPercentView;
	private AutoResizeTextView roundWinsView;
	private AutoResizeTextView roundWinPercentView;
	private AutoResizeTextView abcWinsView;
	private AutoResizeTextView scoreView;
	private AutoResizeTextView threeMedalsView;
	private AutoResizeTextView oneMedalView;
	private AutoResizeTextView twoMedalsView;
	
	public EffectivenessView(Context context) {
		super(context);
		// Keeps the smaller of width/100 and height/100, so a 720x1280 portrait screen and a
		// 1280x720 landscape screen both get a scale of 7.2.
		scale = getResources().getDisplayMetrics().widthPixels / 100f;
		if (scale > getResources().getDisplayMetrics().heightPixels / 100f) {
			scale = getResources().getDisplayMetrics().heightPixels / 100f;
		}
		// buildLayout reads scale throughout, so scale has to be set before this call.
		buildLayout(context);
	}

	/**
	 * Inflates the layout into this view and then sizes, styles and fills every block, converting
	 * design units to pixels by multiplying by scale. It also stores the number views that the
	 * setters use later.
	 */
	private void buildLayout(Context context) {
		Typeface text_typeface = ThemeResources.getInstance().getNunitoTypeface(context);
		
		final int postitWidth = (int) (50f * scale);
        final int imageStatsWidth = (int) (100f * scale);
        final int nroGamesHeight = (int) (0.6d * (50f * scale));
        final int nroGamesPercentHeight = (int) (0.15d * (50f * scale));
        final int titleHeight = (int) (0.2d * (50f * scale));
		// Fondo
        Resources res = getResources();
		Bitmap image = ((BitmapDrawable)getResources().getDrawable(R.drawable.papel1_1)).getBitmap();
		// The top and bottom strips keep a 650:72 width-to-height ratio. With integer division, a
		// 720 px width gives 720*72/650 = 79 px.
		int imageHeight = imageStatsWidth * 72 / 650; 
		Bitmap imageSized = Bitmap.createScaledBitmap(image, imageStatsWidth, imageHeight, true);
		BitmapDrawable bd = new BitmapDrawable(res, imageSized);
		
		res = getResources();
		Bitmap bottomImage = ((BitmapDrawable)getResources().getDrawable(R.drawable.papel1_3)).getBitmap();
		// The bottom strip reuses imageHeight, so its bitmap has the same size as the top strip's.
		Bitmap bottomImageSized = Bitmap.createScaledBitmap(bottomImage, imageStatsWidth, imageHeight, true);
		BitmapDrawable bottomBd = new BitmapDrawable(res, bottomImageSized);
		
		res = getResources();
		Bitmap middleImage = ((BitmapDrawable)getResources().getDrawable(R.drawable.papel1_2)).getBitmap();
		// The middle strip is 4.13% of the width as tall, so 720 px gives 29 px after truncation.
		int middleImageHeight = (int) (0.0413d * imageStatsWidth); 
		Bitmap middleImageSized = Bitmap.createScaledBitmap(middleImage, imageStatsWidth, middleImageHeight, true);
		BitmapDrawable middleBd = new BitmapDrawable(res, middleImageSized);
		
		// Vertical tiling lets the middle and bottom strips repeat their rows to fill containers
		// taller than the scaled bitmap; the top strip is not tiled.
		bottomBd.setTileModeY(Shader.TileMode.REPEAT);
		middleBd.setTileModeY(Shader.TileMode.REPEAT);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);        
        // Passing this as the root attaches the inflated views to this LinearLayout, so every
        // findViewById below searches the panel's own tree.
        View view = inflater.inflate(R.layout.efectividad, this);
        
        mainLayout = (LinearLayout) view.findViewById(R.id.estadisticas_mainLayout);
        // Top padding is 5 units, which is 36 px at scale 7.2.
        mainLayout.setPadding(0, (int) (5f * scale), 0, 0);
        
		RelativeLayout papelSuperior = (RelativeLayout) view.findViewById(R.id.papelSuperior);
		papelSuperior.getLayoutParams().width = (int) (100f * scale);
		
		// A runtime ImageView carries the top strip inside papelSuperior. It is added before the
		// logo is re-added, so the logo ends up after it in child order.
		ImageView customImageView = new ImageView(context);
		customImageView.setBackgroundDrawable(bd);
		papelSuperior.addView(customImageView);
		((RelativeLayout.LayoutParams)customImageView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		customImageView.getLayoutParams().width = imageStatsWidth;
		// Same height as imageHeight, but computed in float before truncation: 100*7.2*72/650 =
		// 79.75, which becomes 79.
		customImageView.getLayoutParams().height = (int) (100f * scale * 72f / 650f);
		
		ImageView logo = (ImageView) view.findViewById(R.id.estadisticas_logo);
		// Each factor is cast to int before multiplying, so scale is truncated first: at scale 7.2
		// the logo is 20*7 = 140 px, while 20f * scale would give 144.
		logo.getLayoutParams().width = (int) 20 * (int) scale;
		logo.getLayoutParams().height = (int) 20 * (int) scale;
		// Re-add the logo so it is drawn above the paper image
		papelSuperior.removeView(logo);
		// addView keeps the logo's existing layout params, so the 140 px size set above stays, and
		// the alignment rules that follow modify that same params object.
		papelSuperior.addView(logo);
		((RelativeLayout.LayoutParams)logo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams)logo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        // The middle and bottom paper containers come from the layout, get the tiled backgrounds,
        // and are stretched to the full 100-unit width.
        LinearLayout customMiddleImageView = (LinearLayout) view.findViewById(R.id.papelMedio);
        customMiddleImageView.setBackgroundDrawable(middleBd);
        customMiddleImageView.getLayoutParams().width = (int) (100f * scale);

        LinearLayout customBottomImageView = (LinearLayout) view.findViewById(R.id.papelInferior);
        customBottomImageView.setBackgroundDrawable(bottomBd);
        customBottomImageView.getLayoutParams().width = (int) (100f * scale);
        
        // Both headings may shrink down to a text size of 5 while auto-resizing, and they share
        // the theme typeface and blue colour.
        AutoResizeTextView tituloEfectividad = (AutoResizeTextView) view.findViewById(R.id.tituloEfectividad);
        tituloEfectividad.setMinTextSize(5f);
        tituloEfectividad.setTypeface(text_typeface);
        tituloEfectividad.setTextColor(ThemeResources.getInstance().getBlueColor());
        
        AutoResizeTextView estrellas_titulo = (AutoResizeTextView) view.findViewById(R.id.estrellas_titulo);
        estrellas_titulo.setMinTextSize(5f);
        estrellas_titulo.setTypeface(text_typeface);
        estrellas_titulo.setTextColor(ThemeResources.getInstance().getBlueColor());
        
        res = getResources();
        // Each post-it colour is decoded once, directly at the 50x50-unit square size. The yellow
        // drawable is then shared as the background of five blocks: ABC, score, and the one-, two-
        // and three-medal blocks.
        Bitmap azul_480 = ImageUtils.decodeScaled(getResources().openRawResource(R.drawable.postit_azul_480), (int) (50f * scale), (int) (50f * scale), false);
        BitmapDrawable bd_azul_480 = new BitmapDrawable(res, azul_480);
        
		res = getResources();
        Bitmap amarillo_480 = ImageUtils.decodeScaled(getResources().openRawResource(R.drawable.postit_amarillo_480), (int) (50f * scale), (int) (50f * scale), false);
        BitmapDrawable bd_amarillo_480 = new BitmapDrawable(res, amarillo_480);
		
		res = getResources();
        Bitmap verde_240 = ImageUtils.decodeScaled(getResources().openRawResource(R.drawable.postit_verde_240), (int) (50f * scale), (int) (50f * scale), false);
        BitmapDrawable bd_verde_240 = new BitmapDrawable(res, verde_240);
        
		res = getResources();
        Bitmap rojo_240 = ImageUtils.decodeScaled(getResources().openRawResource(R.drawable.postit_rojo_240), (int) (50f * scale), (int) (50f * scale), false);
        BitmapDrawable bd_rojo_240 = new BitmapDrawable(res, rojo_240);
        
        // Bloque Azul
		LinearLayout bloqueAzul_layout = (LinearLayout) view.findViewById(R.id.layoutJugadas);
		// Every post-it block below follows the same pattern: a square of postitWidth on each side
		// with the chosen colour as background, and the same horizontal padding.
		bloqueAzul_layout.setBackgroundDrawable(bd_azul_480);
		bloqueAzul_layout.getLayoutParams().width = postitWidth;
		bloqueAzul_layout.getLayoutParams().height = postitWidth;
		// Horizontal insets are 2.5 units on the left and 2 units on the right, each truncated to
		// whole pixels; at scale 7.2 that is 18 px and 14 px.
		double padding_ancho = 2.5d * scale;
		int padding_alto = (int) (2f * scale);
		bloqueAzul_layout.setPadding(
				(int) padding_ancho, 
				0, 
				padding_alto,
				0);
		
		AutoResizeTextView bloqueAzul_titulo = (AutoResizeTextView)view.findViewById(R.id.tituloJugadas);
		bloqueAzul_titulo.setMinTextSize(5f);
		// The title wraps to at most two lines inside its 20% height, shrinking text down to size
		// 5 if needed.
		bloqueAzul_titulo.setMaxLines(2);
		bloqueAzul_titulo.setHeight(titleHeight);
		bloqueAzul_titulo.setTypeface(text_typeface);
		
		gamesCountView = (AutoResizeTextView)view.findViewById(R.id.nroJugadas);
		// The number view is 90% of the post-it width, so 360 px gives 324 px, and it is 60% of
		// the post-it tall.
		gamesCountView.setWidth((int) (0.9d * (double)postitWidth));
		gamesCountView.setHeight(nroGamesHeight);
		gamesCountView.setTypeface(text_typeface);
		
		// Bloque Amarillo
		LinearLayout bloqueAmarillo_layout = (LinearLayout) view.findViewById(R.id.layoutGanadorABC);
		// The yellow ABC block repeats the blue block's sizing, padding and title/number styling.
		bloqueAmarillo_layout.setBackgroundDrawable(bd_amarillo_480);
		bloqueAmarillo_layout.getLayoutParams().width = postitWidth;
		bloqueAmarillo_layout.getLayoutParams().height = postitWidth;
		bloqueAmarillo_layout.setPadding(
				(int) padding_ancho, 
				0, 
				padding_alto,
				0);
		
		AutoResizeTextView bloqueAmarillo_titulo = (AutoResizeTextView)view.findViewById(R.id.tituloAbecedario);
		bloqueAmarillo_titulo.setMinTextSize(5f);
		bloqueAmarillo_titulo.setMaxLines(2);
		bloqueAmarillo_titulo.setHeight(titleHeight);
		bloqueAmarillo_titulo.setTypeface(text_typeface);
		
		abcWinsView = (AutoResizeTextView)view.findViewById(R.id.nroAbecedario);
		abcWinsView.setWidth((int) (0.9d * (double)postitWidth));
		abcWinsView.setHeight(nroGamesHeight);
		abcWinsView.setTypeface(text_typeface);
		
		// Bloque Verde
		LinearLayout bloqueVerde_layout = (LinearLayout) view.findViewById(R.id.layoutMasRapido);
		// The green block has a number and, below it, a percent line.
		bloqueVerde_layout.setBackgroundDrawable(bd_verde_240);
		bloqueVerde_layout.getLayoutParams().width = postitWidth;
		bloqueVerde_layout.getLayoutParams().height = postitWidth;
		bloqueVerde_layout.setPadding(
				(int) padding_ancho, 
				0, 
				padding_alto,
				0);
		
		AutoResizeTextView bloqueVerde_titulo = (AutoResizeTextView)view.findViewById(R.id.tituloRapido);
		bloqueVerde_titulo.setMinTextSize(5f);
		bloqueVerde_titulo.setMaxLines(2);
		bloqueVerde_titulo.setHeight(titleHeight);
		bloqueVerde_titulo.setTypeface(text_typeface);
		
		fastCountView = (AutoResizeTextView)view.findViewById(R.id.nroRapido);
		fastCountView.setWidth((int) (0.9d * (double)postitWidth));
		fastCountView.setHeight(nroGamesHeight);
		fastCountView.setTypeface(text_typeface);
		
		fastPercentView = (AutoResizeTextView)view.findViewById(R.id.porcentajeRapido);
		fastPercentView.setWidth((int) (0.9d * (double)postitWidth));
		// The percent line uses the shorter 15% height, for example 54 px at scale 7.2.
		fastPercentView.setHeight(nroGamesPercentHeight);
		fastPercentView.setTypeface(text_typeface);
		
		// Bloque Rojo
		LinearLayout bloqueRojo_layout = (LinearLayout) view.findViewById(R.id.layoutGanadorRonda);
		// The red block mirrors the green one: a win count plus a win percentage.
		bloqueRojo_layout.setBackgroundDrawable(bd_rojo_240);
		bloqueRojo_layout.getLayoutParams().width = postitWidth;
		bloqueRojo_layout.getLayoutParams().height = postitWidth;
		bloqueRojo_layout.setPadding(
				(int) padding_ancho, 
				0, 
				padding_alto,
				0);
		
		AutoResizeTextView bloqueRojo_titulo = (AutoResizeTextView)view.findViewById(R.id.tituloGanadas);
		bloqueRojo_titulo.setMinTextSize(5f);
		bloqueRojo_titulo.setMaxLines(2);
		bloqueRojo_titulo.setHeight(titleHeight);
		bloqueRojo_titulo.setTypeface(text_typeface);
		
		roundWinsView = (AutoResizeTextView)view.findViewById(R.id.nroGanadas);
		roundWinsView.setWidth((int) (0.9d * (double)postitWidth));
		roundWinsView.setHeight(nroGamesHeight);
		roundWinsView.setTypeface(text_typeface);
		
		roundWinPercentView = (AutoResizeTextView)view.findViewById(R.id.porcentajeGanadas);
		roundWinPercentView.setWidth((int) (0.9d * (double)postitWidth));
		roundWinPercentView.setHeight(nroGamesPercentHeight);
		roundWinPercentView.setTypeface(text_typeface);
		
		// Bloque Puntaje
		LinearLayout bloqueAmarillo2_layout = (LinearLayout) view.findViewById(R.id.layoutPuntaje);
		// The score block reuses the same yellow drawable object as the ABC block.
		bloqueAmarillo2_layout.setBackgroundDrawable(bd_amarillo_480);
		bloqueAmarillo2_layout.getLayoutParams().width = postitWidth;
		bloqueAmarillo2_layout.getLayoutParams().height = postitWidth;
		bloqueAmarillo2_layout.setPadding(
				(int) padding_ancho, 
				0, 
				padding_alto,
				0);
		
		AutoResizeTextView bloqueAmarillo2_titulo_palabras = (AutoResizeTextView)view.findViewById(R.id.tituloPuntaje);
		bloqueAmarillo2_titulo_palabras.setMinTextSize(5f);
		bloqueAmarillo2_titulo_palabras.setMaxLines(2);
		bloqueAmarillo2_titulo_palabras.setHeight(titleHeight);
		bloqueAmarillo2_titulo_palabras.setTypeface(text_typeface);
		
		scoreView = (AutoResizeTextView)view.findViewById(R.id.nroPuntaje);
		scoreView.setWidth((int) (0.9d * (double)postitWidth));
		scoreView.setHeight(nroGamesHeight);
		scoreView.setTypeface(text_typeface);
		
		// Bloque 1 estrella
		LinearLayout bloque1estrella_layout = (LinearLayout) view.findViewById(R.id.layoutUnaMedalla);
		bloque1estrella_layout.setBackgroundDrawable(bd_amarillo_480);
		bloque1estrella_layout.getLayoutParams().width = postitWidth;
		bloque1estrella_layout.getLayoutParams().height = postitWidth;
		bloque1estrella_layout.setPadding(
				(int) padding_ancho, 
				0, 
				padding_alto,
				0);
		
		ImageView img_estrella1 = (ImageView) view.findViewById(R.id.estrella1);
		img_estrella1.getLayoutParams().width = (int) (20f * scale);
		// The star is 20 units wide, and its height keeps a 191:256 width-to-height ratio: 144 px
		// wide gives 144*256/191 = 193 px tall.
		img_estrella1.getLayoutParams().height = (int) (20f * scale * 256f / 191f);
		oneMedalView = (AutoResizeTextView)view.findViewById(R.id.una_estrella_nro);
		// Only the one-medal number gets 5-unit side padding, 36 px each at scale 7.2, inside its
		// 90% width.
		oneMedalView.setPadding(
			(int) (5f * scale), 
			0, 
			(int) (5f * scale), 
			0);
		oneMedalView.setWidth((int) (0.9d * (double)postitWidth));
		oneMedalView.setHeight(nroGamesHeight);
		oneMedalView.setTypeface(text_typeface);
		
		// Bloque 2 estrellas
		LinearLayout bloque2estrellas_layout = (LinearLayout) view.findViewById(R.id.layoutDosMedallas);
		bloque2estrellas_layout.setBackgroundDrawable(bd_amarillo_480);
		bloque2estrellas_layout.getLayoutParams().width = postitWidth;
		bloque2estrellas_layout.getLayoutParams().height = postitWidth;
		bloque2estrellas_layout.setPadding(
				(int) padding_ancho, 
				0, 
				padding_alto,
				0);
		
		// The two-medal block sizes two stars, each 20 units wide with the same 191:256 ratio.
		ImageView img_estrella2 = (ImageView) view.findViewById(R.id.estrella2);
		img_estrella2.getLayoutParams().width = (int) (20f * scale);
		img_estrella2.getLayoutParams().height = (int) (20f * scale * 256f / 191f);
		ImageView img_estrella3 = (ImageView) view.findViewById(R.id.estrella3);
		img_estrella3.getLayoutParams().width = (int) (20f * scale);
		img_estrella3.getLayoutParams().height = (int) (20f * scale * 256f / 191f);
		twoMedalsView = (AutoResizeTextView)view.findViewById(R.id.dos_estrellas_nro);
		twoMedalsView.setWidth((int) (0.9d * (double)postitWidth));
		twoMedalsView.setHeight(nroGamesHeight);
		twoMedalsView.setTypeface(text_typeface);
		
		// Bloque 3 estrellas
		LinearLayout bloque3estrellas_layout = (LinearLayout) view.findViewById(R.id.layoutTresMedallas);
		bloque3estrellas_layout.setBackgroundDrawable(bd_amarillo_480);
		bloque3estrellas_layout.getLayoutParams().width = postitWidth;
		bloque3estrellas_layout.getLayoutParams().height = postitWidth;
		bloque3estrellas_layout.setPadding(
				(int) padding_ancho, 
				0, 
				padding_alto,
				0);
		
		ImageView img_estrella4 = (ImageView) view.findViewById(R.id.estrella4);
		// The three stars here are smaller, 15 units each: 108 px wide and 144 px tall at scale
		// 7.2.
		img_estrella4.getLayoutParams().width = (int) (15f * scale);
		img_estrella4.getLayoutParams().height = (int) (15f * scale * 256f / 191f);
		ImageView img_estrella5 = (ImageView) view.findViewById(R.id.estrella5);
		img_estrella5.getLayoutParams().width = (int) (15f * scale);
		img_estrella5.getLayoutParams().height = (int) (15f * scale * 256f / 191f);
		ImageView img_estrella6 = (ImageView) view.findViewById(R.id.estrella6);
		img_estrella6.getLayoutParams().width = (int) (15f * scale);
		img_estrella6.getLayoutParams().height = (int) (15f * scale * 256f / 191f);
		threeMedalsView = (AutoResizeTextView)view.findViewById(R.id.tres_estrellas_nro);
		threeMedalsView.setWidth((int) (0.9d * (double)postitWidth));
		// The three-medal number uses the same 90% width and 60% height as the other counts.
		threeMedalsView.setHeight(nroGamesHeight);
		
		threeMedalsView.setTypeface(text_typeface);
	}

	/**
	 * Each count setter shows the value through String.valueOf with no digit grouping, so 1234
	 * appears as "1234".
	 */
	public void setNroDosMedallas(long nro_medallas) {
		this.twoMedalsView.setText(String.valueOf(nro_medallas));
	}

	public void setNroGanadorABC(long nro_ganador_abecedario) {
		this.abcWinsView.setText(String.valueOf(nro_ganador_abecedario));
	}

	public void setNroJugadas(long nro_jugadas) {
		this.gamesCountView.setText(String.valueOf(nro_jugadas));
	}

	public void setNroMasRapido(long nro_mas_rapido) {
		this.fastCountView.setText(String.valueOf(nro_mas_rapido));
	}

	public void setNroPuntaje(long puntaje) {
		this.scoreView.setText(String.valueOf(puntaje));
	}

	public void setNroRondasGanadas(long nro_rondas_ganadas) {
		this.roundWinsView.setText(String.valueOf(nro_rondas_ganadas));
	}

	public void setNroTresMedallas(long nro_tres_medallas) {
		this.threeMedalsView.setText(String.valueOf(nro_tres_medallas));
	}

	public void setNroUnaMedalla(long nro_una_medalla) {
		this.oneMedalView.setText(String.valueOf(nro_una_medalla));
	}

	public void setPorcentajeMasRapido(float porcentaje_mas_rapido) {
		// The value is shown as given, not multiplied by 100, with two decimals in the device's
		// default locale: 12.5f becomes "12.50%", or "12,50%" where commas mark decimals.
		this.fastPercentView.setText(String.format("%.2f", porcentaje_mas_rapido) + "%");
	}

	public void setPorcentajeRondasGanadas(float porcentaje_rondas_ganadas) {
		// Formats the same way as the fast percentage, for example 40f becomes "40.00%".
		this.roundWinPercentView.setText(String.format("%.2f", porcentaje_rondas_ganadas) + "%");
	}

}
