/*
 * Builds, entirely in code, a scrollable settings screen for the shared game held by the
 * LanGameManager singleton. It offers a seek bar for the game time, an editable list of categories
 * and three victory modes (time, points, letters), with spinners for the time and points targets.
 * Edits go straight into controller.game: time on seek-bar release, the victory on each mode tap,
 * and categories into game.editedCategories, while refresh() rebuilds the screen from that state.
 * saveAndClose() commits the edited categories and tells the manager which of categories, time or
 * victory changed against the baselines savedTime and lastConfig. It then writes the categories to
 * a file and finishes the hosting Activity.
 */
package app.view.settings;

import app.mode.Refreshable;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.Glide;
import app.core.FileUtils;
import app.core.IdGenerator;
import app.core.ThemeResources;
import app.model.Category;
import actions.Actions;

import game.lan.ActivePlayer;
import game.lan.LanGameManager;
import game.victory.LetterVictory;
import game.victory.PointsVictory;
import game.victory.TimeVictory;
import game.victory.VictoryCondition;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.ConfirmView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class SettingsView extends RelativeLayout implements Refreshable {

	private LinearLayout content;
	/**
	 * The victory condition's toString() as of the last refresh() or save; saveAndClose() compares
	 * the current one against it to flag a victory change.
	 */
	private String lastConfig;
	/**
	 * Offset between seek-bar progress and the stored time: progress p stands for p+5, so the
	 * bar's max of 120-5=115 gives a range of 5 to 120.
	 */
	private static int MIN_MINUTES = 5;
	
	private AutoResizeTextView timeLabel;
	private SeekBar timeSeekBar;
	private ConfirmView busyView;
	private LinearLayout categoryTable;
	/**
	 * Maps each category row's remove button to that row's label, so removeCategory() can find
	 * both the text and the row from the clicked view; its size also counts the rows shown.
	 */
	private Map<View, TextView> rowLabels;
	private ImageView addButton;
	private ImageView abcOptionButton;
	private ImageView pointsOptionButton;
	private ImageView timeOptionButton;
	private AutoResizeTextView pointsOptionLabel;
	private AutoResizeTextView timeOptionLabel;
	private AutoResizeTextView abcOptionLabel;
	private AutoResizeTextView gameInProgressLabel;
	
	private Typeface typeface;
	private int textColor;
	/**
	 * controller.game.time as of construction or the last save, used by saveAndClose() to flag a
	 * time change.
	 */
	private int savedTime;
	private Spinner timeSpinner;
	private boolean timeSpinnerReady = false;
	private Spinner pointsSpinner;
	private boolean pointsSpinnerReady = false;
	/**
	 * The two targets offered by pointsSpinner, in item order; refresh() picks item 0 only on an
	 * exact match with pointsLow and item 1 for any other target.
	 */
	private int pointsLow = 400;
	private int pointsHigh = 700;
	/**
	 * The two durations in timeSpinner, in minutes; they are multiplied by 60 for TimeVictory, so
	 * item 0 gives 300 and item 1 gives 600.
	 */
	private int timeLow = 5;
	private int timeHigh = 10;
	
	/**
	 * Marks the points mode and replaces the game's victory with a PointsVictory whose target is
	 * parsed from the spinner's selected string, so "700" gives 700. v is not read, which is why
	 * the spinner listener can pass null.
	 */
	private OnClickListener pointsClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			showPointsModeIcons();
			LanGameManager.getInstance().game.setVictory(new PointsVictory(Integer.parseInt((String)pointsSpinner.getSelectedItem())));
		}
	};

	/**
	 * Marks the time mode and replaces the victory from the spinner position: item 0 gives
	 * TimeVictory(5*60=300), item 1 gives TimeVictory(10*60=600).
	 */
	private OnClickListener timeClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			showTimeModeIcons();
			LanGameManager.getInstance().game.setVictory(new TimeVictory((timeSpinner.getSelectedItemPosition() == 0 ? timeLow : timeHigh) * 60));
		}
	};
	
	/**
	 * One hundredth of the shorter screen side in pixels; every size, margin and padding on this
	 * screen is a multiple of it.
	 */
	private float unitSize;
	private LanGameManager controller  = LanGameManager.getInstance();
	
	/**
	 * Builds the whole view tree top to bottom in display order and ends with refresh() to load
	 * the game state. Each view is added to its parent before its layout params are read and cast,
	 * because addView supplies those params.
	 */
	public SettingsView(Context context) 
	{
		super(context);
		typeface = ThemeResources.getInstance().getNunitoTypeface(getContext());
		textColor = ThemeResources.getInstance().getBlueColor();
		unitSize = getResources().getDisplayMetrics().widthPixels/100f;
		float unitSizeH = getResources().getDisplayMetrics().heightPixels/100f;
		
		// Swaps the two units so that unitSize always uses the shorter side and unitSizeH the
		// longer one. At 1920x1080 pixels, width/100=19.2 exceeds 10.8, so unitSize becomes 10.8
		// and unitSizeH becomes 19.2.
		if(unitSize > getResources().getDisplayMetrics().heightPixels/100f)
		{
			unitSize = getResources().getDisplayMetrics().heightPixels/100f;
			unitSizeH = getResources().getDisplayMetrics().widthPixels/100f;
		}

		rowLabels = new HashMap<View, TextView>();
		
		// One tiled background drawable is shared by the three subtitles and the final separator:
		// the bitmap is scaled to 15x15 units and repeated horizontally along the bottom edge.
		BitmapDrawable draw = new BitmapDrawable(getResources(), 
				Bitmap.createScaledBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.subrayado)).getBitmap(), 
						(int)(unitSize*15),
						(int)(unitSize*15), true));
		draw.setTileModeX(Shader.TileMode.REPEAT);
		draw.setGravity(Gravity.BOTTOM);
		
		content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundResource(R.drawable.papel1_9);
		content.setLayoutTransition(new LayoutTransition());
		
		AutoResizeTextView tv = new AutoResizeTextView(context);
		tv.setText(R.string.configuracion);
		tv.setMinTextSize(1);

		tv.setHeight((int)(15*unitSize));
		tv.setTextColor(textColor);
		tv.setTypeface(typeface);
		tv.setGravity(Gravity.CENTER);

		tv.setBackgroundColor(Color.TRANSPARENT);
		content.addView(tv);
		// The cast holds because content.addView has just given tv LinearLayout params;
		// setLayoutParams re-applies them after the margin change.
		ViewGroup.MarginLayoutParams params = (LinearLayout.LayoutParams)tv.getLayoutParams();
		params.setMargins(0, 0, 0, (int) (10*unitSize));
		tv.setLayoutParams(params);

		
		AutoResizeTextView timeSubtitle = new AutoResizeTextView(context);
		timeSubtitle.setText(R.string.tiempo_subtitulo);
		timeSubtitle.setMinTextSize(1);
		timeSubtitle.setTextColor(textColor);
		timeSubtitle.setTypeface(typeface);
		timeSubtitle.setGravity(Gravity.CENTER);
		timeSubtitle.setHeight((int)(15*unitSize));
		timeSubtitle.setBackgroundDrawable(draw);
		content.addView(timeSubtitle);
		ViewGroup.MarginLayoutParams timeSubtitleLayout= (LinearLayout.LayoutParams)timeSubtitle.getLayoutParams();
		timeSubtitleLayout.setMargins(0, 0, 0, (int) (2*unitSize));
		timeSubtitle.setLayoutParams(timeSubtitleLayout);
		
		// Baseline for the time-change flag in saveAndClose().
		savedTime = controller.game.time;
		timeLabel = new AutoResizeTextView(context);
		timeLabel.setMinTextSize(1);
		timeLabel.setText(formatTime(controller.game.time));
		timeLabel.setHeight((int)(12*unitSize));
		timeLabel.setTextColor(textColor);
		timeLabel.setTypeface(typeface);
		timeLabel.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.TRANSPARENT);
		content.addView(timeLabel);
		LinearLayout.LayoutParams timeLayout= (LinearLayout.LayoutParams)timeLabel.getLayoutParams();
		timeLayout.setMargins(0, 0, 0, (int) (5*unitSize));
		timeLayout.gravity=Gravity.CENTER;
		timeLabel.setLayoutParams(timeLayout);

		timeSeekBar = new SeekBar(context);
		timeSeekBar.setMax(120-MIN_MINUTES);
		// This initial progress is overwritten by setTiempo() below. By then the listener is
		// attached, so a differing value also reaches onProgressChanged.
		timeSeekBar.setProgress(1);

        // Loads the thumb image asynchronously at 15x15 units; until it arrives the bar keeps its
        // default thumb.
        Glide.with(this).asBitmap().load(R.drawable.clock64).into(new SimpleTarget<Bitmap>((int)(15*unitSize), (int)(15*unitSize)) {
            @Override public void onResourceReady(Bitmap result, Transition<? super Bitmap> transition) {
                BitmapDrawable draw = new BitmapDrawable(getResources(), result);
		      	timeSeekBar.setThumb(draw);
            }
        });

		
		// Dragging only updates the label; controller.game.time is written once, when the touch
		// ends.
		timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
				// Progress 25 stores 30.
				controller.game.time = seekBar.getProgress()+MIN_MINUTES;
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
			{
				// Shows the same offset value: progress 25 displays formatTime(30), which is
				// "00:30".
				timeLabel.setText(formatTime(progress+MIN_MINUTES));
			}
		});
		
		content.addView(timeSeekBar);
		((LinearLayout.LayoutParams)timeSeekBar.getLayoutParams()).width = LayoutParams.MATCH_PARENT;
		((LinearLayout.LayoutParams)timeSeekBar.getLayoutParams()).setMargins(0, 0,0,(int) (10*unitSize));
		setTiempo(controller.game.time);

		
		// Added hidden; it only appears when reset() calls show() on it.
		busyView = new ConfirmView(context);
		busyView.setId(IdGenerator.nextId());
		busyView.setAnimated(false);
		busyView.setVisibility(View.GONE);
		content.addView(busyView);
		LinearLayout.LayoutParams busyLayout = (LinearLayout.LayoutParams)busyView.getLayoutParams();
		busyLayout.gravity=Gravity.CENTER;
		busyView.setLayoutParams(busyLayout);
		
		
		AutoResizeTextView categoriasSubtitle = new AutoResizeTextView(context);
		categoriasSubtitle.setMinTextSize(1);
		categoriasSubtitle.setId(IdGenerator.nextId());
		categoriasSubtitle.setText(R.string.categorias_subtitulo);
		categoriasSubtitle.setHeight((int)(15*unitSize));
		categoriasSubtitle.setTextColor(textColor);
		categoriasSubtitle.setTypeface(typeface);
		categoriasSubtitle.setGravity(Gravity.CENTER);
		categoriasSubtitle.setBackgroundDrawable(draw);

		content.addView(categoriasSubtitle);
		LinearLayout.LayoutParams categoriasSubtitleLayout= (LinearLayout.LayoutParams)categoriasSubtitle.getLayoutParams();
		categoriasSubtitleLayout.setMargins(0, 0, 0, (int) (5*unitSize));
		categoriasSubtitleLayout.gravity=Gravity.CENTER;
		categoriasSubtitle.setLayoutParams(categoriasSubtitleLayout);
		
		// Held as a LinearLayout but built as a TableLayout. Its children are the rows from
		// createCategoryRow, and the transition animates their adds and removals.
		categoryTable = new TableLayout(context);
		categoryTable.setLayoutTransition(new LayoutTransition());
		content.addView(categoryTable);

		addButton = new ImageView(context);
		addButton.setId(IdGenerator.nextId());

        Glide.with(getContext()).load(
                R.drawable.add)
                .into(addButton);
		
		content.addView(addButton);
		((LinearLayout.LayoutParams)addButton.getLayoutParams()).width = (int)(20*unitSize);
		((LinearLayout.LayoutParams)addButton.getLayoutParams()).height = (int)(20*unitSize);
		LinearLayout.LayoutParams addLayout= (LinearLayout.LayoutParams)addButton.getLayoutParams();
		addLayout.gravity = Gravity.CENTER;
		addButton.setLayoutParams(addLayout);

		// One EditText and one dialog are built here and reused for every add; input keeps at most
		// 25 characters.
		final EditText input = new EditText(context);
		input.setFilters(new InputFilter[] {
			    new InputFilter.LengthFilter(25)
			});

		final SettingsView settings = this;
		final Context finalArg = context;
		// Not cancelable, so the dialog closes only through its two buttons, and both of them hide
		// the keyboard.
		final AlertDialog addCategoryDialog = new AlertDialog.Builder(context)
		.setIcon(R.drawable.tag)
		.setTitle(R.string.config_nueva_categoria)
		.setView(input)
		.setPositiveButton(R.string.aceptar, (di,i) -> settings.addCategoryFromInput(input, finalArg, di, i))
		.setNegativeButton(R.string.cancelar, (di,i) -> settings.onAddDialogCancelled(input, di, i))
		.setCancelable(false).create();
		// Raises the keyboard each time the dialog appears.
		addCategoryDialog.setOnShowListener(di->settings.onAddDialogShown(input, di));
				
		// Each click clears the previous text before reshowing the same dialog.
		addButton.setOnClickListener(v -> openAddCategoryDialog(input, addCategoryDialog, v));
		
		AutoResizeTextView modoSubtitle = new AutoResizeTextView(context);
		modoSubtitle.setMinTextSize(1);
		modoSubtitle.setId(IdGenerator.nextId());
		modoSubtitle.setText(R.string.modo_juego_subtitulo);
		modoSubtitle.setHeight((int)(15*unitSize));
		modoSubtitle.setTextColor(textColor);
		modoSubtitle.setTypeface(typeface);
		modoSubtitle.setGravity(Gravity.CENTER);
		modoSubtitle.setBackgroundDrawable(draw);
		content.addView(modoSubtitle);
		LinearLayout.LayoutParams modoSubtitleLayout= (LinearLayout.LayoutParams)modoSubtitle.getLayoutParams();
		modoSubtitleLayout.setMargins(0, (int)(5*unitSize), 0, (int)(5*unitSize));
		modoSubtitleLayout.gravity=Gravity.CENTER;
		modoSubtitle.setLayoutParams(modoSubtitleLayout);
		
	
		// Three-line grey notice, visible only while setInputsEnabled(false) is in effect.
		gameInProgressLabel = new AutoResizeTextView(context);
		gameInProgressLabel.setId(IdGenerator.nextId());
		gameInProgressLabel.setVisibility(View.GONE);
		gameInProgressLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		gameInProgressLabel.setTypeface(typeface);
		gameInProgressLabel.setTextColor(ThemeResources.getInstance().getGreyColor());
		gameInProgressLabel.setWidth((int)(98*unitSize));
		gameInProgressLabel.setHeight((int)(45*unitSize));
		gameInProgressLabel.setMinTextSize(1);
		gameInProgressLabel.setLines(3);
		gameInProgressLabel.setText(R.string.config_juego_curso);
		gameInProgressLabel.setPadding(0, 0, 0, 0);
		content.addView(gameInProgressLabel);
		
		TableLayout optionTable = new TableLayout(context);
		content.addView(optionTable);
		

	
		// Each option row is an icon, a label and, for time and points, a spinner. The icon and
		// label share one click listener, so tapping either selects the mode.
		TableRow tr = new TableRow(context);		
		tr.setGravity(Gravity.BOTTOM);
		
		timeOptionButton = new ImageView(context);
		timeOptionButton.setId(IdGenerator.nextId());
		timeOptionButton.setPadding(0, (int) (unitSize), 0, (int) (unitSize));
        Glide.with(getContext()).load(R.drawable.tick).into(timeOptionButton);
		tr.addView(timeOptionButton);
		((LinearLayout.LayoutParams)timeOptionButton.getLayoutParams()).width = (int)(12*unitSize);
		((LinearLayout.LayoutParams)timeOptionButton.getLayoutParams()).height = (int)(12*unitSize);
		timeOptionButton.setOnClickListener(timeClickListener);
		((LinearLayout.LayoutParams)timeOptionButton.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
		
		timeOptionLabel = new AutoResizeTextView(context);
		timeOptionLabel.setMinTextSize(1);
		timeOptionLabel.setGravity(Gravity.CENTER_VERTICAL);
		timeOptionLabel.setTypeface(typeface);
		timeOptionLabel.setTextColor(textColor);
		timeOptionLabel.setWidth((int)(45*unitSize));
		timeOptionLabel.setHeight((int)(12*unitSize));
		timeOptionLabel.setText(R.string.config_por_tiempo);
		timeOptionLabel.setPadding((int) (unitSize), 0, 0, 0);
		timeOptionLabel.setOnClickListener(timeClickListener);
		tr.addView(timeOptionLabel);
		((LinearLayout.LayoutParams)timeOptionLabel.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;

		timeSpinner = new Spinner(getContext());
		timeSpinner.setId(IdGenerator.nextId());
		// Items come from timeLow and timeHigh, giving "5 min" and "10 min"; their order must
		// match the 0/1 mapping in timeClickListener and refresh().
		ArrayAdapter<String> adapter = new CategoryAdapter(getContext(), android.R.id.text1, new String[]{timeLow+" min", timeHigh+" min"});
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner.setAdapter(adapter);
		timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// The first selection event comes from setting the adapter, not from the user
				if(!timeSpinnerReady)
					timeSpinnerReady = true;
				else
					timeClickListener.onClick(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		tr.addView(timeSpinner);
		((LinearLayout.LayoutParams)timeSpinner.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
		optionTable.addView(tr);
		((TableRow)tr).getLayoutParams().height = (int)(12*unitSize);
				
		tr = new TableRow(context);
		
		tr.setGravity(Gravity.BOTTOM);
		pointsOptionButton = new ImageView(context);
		pointsOptionButton.setId(IdGenerator.nextId());
		pointsOptionButton.setPadding(0, (int) (unitSize), 0, (int) (unitSize));
        Glide.with(getContext()).load(R.drawable.tick).into(pointsOptionButton);
		tr.addView(pointsOptionButton);

		((LinearLayout.LayoutParams)pointsOptionButton.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
		((LinearLayout.LayoutParams)pointsOptionButton.getLayoutParams()).width = (int)(12*unitSize);
		((LinearLayout.LayoutParams)pointsOptionButton.getLayoutParams()).height = (int)(12*unitSize);

		pointsOptionButton.setOnClickListener(pointsClickListener);
		
		pointsOptionLabel = new AutoResizeTextView(context);
		pointsOptionLabel.setId(IdGenerator.nextId());
		pointsOptionLabel.setMinTextSize(1);
		pointsOptionLabel.setGravity(Gravity.CENTER_VERTICAL);
		pointsOptionLabel.setTypeface(typeface);
		pointsOptionLabel.setTextColor(textColor);
		pointsOptionLabel.setWidth((int)(45*unitSize));
		pointsOptionLabel.setHeight((int)(12*unitSize));
		pointsOptionLabel.setText(R.string.config_por_puntos);
		pointsOptionLabel.setPadding((int) (unitSize), 0, 0, 0);
		pointsOptionLabel.setOnClickListener(pointsClickListener);
		tr.addView(pointsOptionLabel);
		((LinearLayout.LayoutParams)pointsOptionLabel.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;

		
		pointsSpinner = new Spinner(getContext());
		pointsSpinner.setId(IdGenerator.nextId());
		// Items are "400" and "700". pointsClickListener parses the selected string back to an
		// int, so these must stay plain digits.
		ArrayAdapter<String> adapterPoints = new CategoryAdapter(getContext(), android.R.id.text1, new String[]{pointsLow+"", pointsHigh+""});
		adapterPoints.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pointsSpinner.setAdapter(adapterPoints);
		pointsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				// The first selection event comes from setting the adapter, not from the user
				if(!pointsSpinnerReady)
					pointsSpinnerReady = true;
				else
					pointsClickListener.onClick(null);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		tr.addView(pointsSpinner);
		((LinearLayout.LayoutParams)pointsSpinner.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
		optionTable.addView(tr);
		((TableRow)tr).getLayoutParams().height = (int)(12*unitSize);

		
		tr = new TableRow(context);
		
		tr.setGravity(Gravity.BOTTOM);
		abcOptionButton = new ImageView(context);
		abcOptionButton.setId(IdGenerator.nextId());
		abcOptionButton.setPadding(0, (int) (unitSize), 0, (int) (unitSize));
		tr.addView(abcOptionButton);
		((LinearLayout.LayoutParams)abcOptionButton.getLayoutParams()).width = (int)(12*unitSize);
		((LinearLayout.LayoutParams)abcOptionButton.getLayoutParams()).height = (int)(12*unitSize);
		((LinearLayout.LayoutParams)abcOptionButton.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
		
		// The letters mode has no target to choose, so its row has only an icon and a label.
		OnClickListener abcClick = v -> settings.selectAbcMode(v);
		abcOptionButton.setOnClickListener(abcClick);
		
		abcOptionLabel = new AutoResizeTextView(context);
		abcOptionLabel.setMinTextSize(1);
		abcOptionLabel.setId(IdGenerator.nextId());
		abcOptionLabel.setGravity(Gravity.CENTER_VERTICAL);
		abcOptionLabel.setTypeface(typeface);
		abcOptionLabel.setTextColor(textColor);
		abcOptionLabel.setWidth((int)(50*unitSize));
		abcOptionLabel.setHeight((int)(12*unitSize));
		abcOptionLabel.setText(R.string.config_por_abc);
		abcOptionLabel.setPadding((int) (unitSize), 0, 0, 0);
		abcOptionLabel.setOnClickListener(abcClick);
		tr.addView(abcOptionLabel);
		((LinearLayout.LayoutParams)abcOptionLabel.getLayoutParams()).gravity=Gravity.CENTER_VERTICAL;
		optionTable.addView(tr);
		((TableRow)tr).getLayoutParams().height = (int)(12*unitSize);
		
		TextView finalSeparator = new TextView(context);
		finalSeparator.setId(IdGenerator.nextId());
		finalSeparator.setTextSize(5);
		finalSeparator.setBackgroundDrawable(draw);
		content.addView(finalSeparator);
		
		// The tree is: this RelativeLayout holds a ScrollView, which holds container, which holds
		// content. The container's top padding is 10% of the longer screen side, for example 192
		// px at 1920x1080.
		LinearLayout container = new LinearLayout(context);
		container.setId(IdGenerator.nextId());
		
		container.addView(content);
		
		container.setPadding(0, (int) (unitSizeH*10), 0, 0);
		ScrollView sv = new ScrollView(context);
		sv.setId(IdGenerator.idFor("configuracion.scroll"));
		RelativeLayout.LayoutParams svParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		sv.setLayoutParams(svParams);
		
		sv.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		sv.addView(container);
		this.addView(sv);		
		// ScrollView is a FrameLayout, so container received FrameLayout params from addView; they
		// are then centred and set to 100 units wide.
		FrameLayout.LayoutParams contentLayout= (FrameLayout.LayoutParams)container.getLayoutParams();
		contentLayout.gravity=Gravity.CENTER_HORIZONTAL;
		contentLayout.width = (int) (unitSize*100);
		container.setLayoutParams(contentLayout);
		

		ImageView backButton = new ImageView(context);
		backButton.setId(IdGenerator.nextId());
        Glide.with(getContext()).load(R.drawable.btn_tick_blue_148).into(backButton);
		// The confirm button at the bottom commits everything and closes the screen.
		backButton.setOnClickListener(v -> settings.saveAndClose(v));
		
		content.addView(backButton);
		((LinearLayout.LayoutParams)backButton.getLayoutParams()).width = (int)(30*unitSize);
		((LinearLayout.LayoutParams)backButton.getLayoutParams()).height = (int)(30*unitSize);
		LinearLayout.LayoutParams backLayout = (LinearLayout.LayoutParams)backButton.getLayoutParams();
		backLayout.gravity=Gravity.CENTER;
		backButton.setLayoutParams(backLayout);
		
		// content is also fixed at 100 units, which is the full shorter screen side.
		LinearLayout.LayoutParams contentLayout2= (LinearLayout.LayoutParams)content.getLayoutParams();
		contentLayout2.width = (int) (unitSize*100);
		
		content.setLayoutParams(contentLayout2);
		// Must come last, because it uses the spinners, option buttons, category table and
		// gameInProgressLabel built above.
		refresh();		
	}
	
	/**
	 * Builds one category row with a tag icon, a 69-unit label holding the description and a
	 * remove button. It registers the remove button in rowLabels but does not attach the row to
	 * any parent; callers add it to categoryTable.
	 */
	private LinearLayout createCategoryRow(Context context, Category cat) {
		TableRow tr = new TableRow(context);
		
		tr.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		ImageView oButtonTick = new ImageView(context);
		oButtonTick.setPadding(0, (int) (unitSize), 0, (int) (unitSize));
        Glide.with(getContext()).load(R.drawable.tag).into(oButtonTick);
		tr.addView(oButtonTick);
		((LinearLayout.LayoutParams)oButtonTick.getLayoutParams()).width = (int)(12*unitSize);
		((LinearLayout.LayoutParams)oButtonTick.getLayoutParams()).height = (int)(12*unitSize);
		
		AutoResizeTextView label = new AutoResizeTextView(context);
		label.setId(IdGenerator.nextId());
		label.setMinTextSize(1);

		label.setTypeface(typeface);
		label.setTextColor(textColor);
		label.setWidth((int)(69*unitSize));
		label.setHeight((int)(12*unitSize));
		label.setText(cat.getDescription());
		label.setPadding((int) (unitSize), 0, 0, 0);
		tr.addView(label);
	
		ImageView xButton = new ImageView(context);
		xButton.setPadding(0, (int) (unitSize), 0, (int) (unitSize));
        Glide.with(getContext()).load(R.drawable.remove).into(xButton);
		tr.addView(xButton);
		((LinearLayout.LayoutParams)xButton.getLayoutParams()).width = (int)(12*unitSize);
		((LinearLayout.LayoutParams)xButton.getLayoutParams()).height = (int)(12*unitSize);		
		
		SettingsView settings = this;
		xButton.setOnClickListener(v -> settings.removeCategory(v));

		rowLabels.put(xButton, label);
		return tr;
	}


	/**
	 * Does nothing when the manager has no current activity or when v is null.
	 */
	private void hideKeyboard(View v) 
	{
    	if(LanGameManager.getInstance().getActivity()==null) return;
    	InputMethodManager inputMethodManager = (InputMethodManager) LanGameManager.getInstance().getActivity().getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(v!=null && inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	

	/**
	 * Ignores clicks on views missing from rowLabels. The label's parent is the row's TableRow,
	 * which is removed from the table. The game list is cleaned with a fresh Category built from
	 * the label text, so removal relies on Category.equals matching it with the stored entry.
	 */
	private void removeCategory(View v) 
	{
		if(rowLabels.get(v)==null) return;

		String name = rowLabels.get(v).getText().toString();
	    Category dummyC = new Category(name, null, null);
		categoryTable.removeView((View)rowLabels.get(v).getParent());
		// The size is checked before the entry is removed, so going from 12 rows to 11 brings the
		// add button back.
		if(rowLabels.size()==12)
			addButton.setVisibility(View.VISIBLE);
		rowLabels.remove(v);
		LanGameManager.getInstance().game.editedCategories.remove(dummyC);
	}

	/**
	 * Positive-button handler. It trims the text, hides the keyboard, and ignores empty names and
	 * names equal to an existing edited category. The row is built before the size check, so the
	 * new button is already in rowLabels, and reaching 12 rows hides the add button.
	 */
	private void addCategoryFromInput(EditText input, Context context, DialogInterface dialog, int which) {
		String name = input.getText().toString().trim();
		hideKeyboard(input);
		if("".equals(name))
			return;
		Category dummyC = new Category(name, null, null);
		
		for(Category c:LanGameManager.getInstance().game.editedCategories)
			if(dummyC.equals(c)) return;
		LinearLayout layout = createCategoryRow(context, dummyC);
		categoryTable.addView(layout);
		LanGameManager.getInstance().game.editedCategories.add(dummyC);
		if(rowLabels.size()==12)
			addButton.setVisibility(View.GONE);
	}

	private static void openAddCategoryDialog(EditText input, AlertDialog addCategoryDialog, View v) {
		input.setText("");
		addCategoryDialog.show();
	}
	
	
	/**
	 * Marks the letters mode and replaces the victory with a LetterVictory.
	 */
	private void selectAbcMode(View v) 
	{
		showAbcModeIcons();
		LanGameManager.getInstance().game.setVictory(new LetterVictory());
	}
	

	/**
	 * Copies editedCategories before that list is cleared and reads the old categories before
	 * setCategories replaces them, so both comparisons see the right lists. The three flags passed
	 * to sendUpdates are: categories differ (List.equals, so order counts), time differs from
	 * savedTime, and victory string differs from lastConfig. The baselines are then updated, the
	 * copy is written to the categories file and the hosting Activity is finished.
	 */
	private void saveAndClose(View v) 
	{
		LanGameManager manager = LanGameManager.getInstance();
		List<Category> nuevasCategorias = new ArrayList<Category>(manager.game.editedCategories);
		List<Category> categoriasAnteriores = manager.getCategories();
		manager.setCategories(nuevasCategorias);
		String currentConfig = LanGameManager.getInstance().game.getVictory().toString();
		manager.sendUpdates(!categoriasAnteriores.equals(nuevasCategorias), 
				manager.getTime()!=savedTime, !currentConfig.equals(lastConfig));
		savedTime = manager.getTime();
		lastConfig = currentConfig;
		manager.game.editedCategories.clear();
		FileUtils.writeLines(getContext(), ActivePlayer.CATEGORIES_FILE, nuevasCategorias);
		((Activity)this.getContext()).finish();
	}
	
	/**
	 * Takes the input service from the manager's activity; without one it does nothing.
	 */
	private void showKeyboard(View v) {
		if(LanGameManager.getInstance().getActivity()==null) return;
		((InputMethodManager)LanGameManager.getInstance().getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))				
		.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}


	/**
	 * true allows choosing the victory mode, false blocks it and shows the in-progress notice.
	 * Only the mode icons, mode labels and both spinners change; the seek bar, add button and
	 * category rows keep their state.
	 */
	public void setInputsEnabled(boolean b)
	{
		gameInProgressLabel.setVisibility(b?View.GONE:View.VISIBLE);

		abcOptionButton.setEnabled(b);
		abcOptionLabel.setEnabled(b);
		pointsOptionButton.setEnabled(b);
		pointsOptionLabel.setEnabled(b);
		timeOptionButton.setEnabled(b);
		timeOptionLabel.setEnabled(b);
		
		pointsSpinner.setEnabled(b);
		timeSpinner.setEnabled(b);
	}
	
	/**
	 * Reloads the screen from the game. During Actions.CONFIGURE it keeps the list being edited,
	 * otherwise it starts from the game's categories. Inputs are disabled once the game has
	 * started. The victory's type picks the green icon and the spinner item, and its string
	 * becomes the new lastConfig baseline.
	 */
	public void refresh()
	{
		List<Category> cats;
		if(controller.getState()==Actions.CONFIGURE)
			cats = controller.game.editedCategories;
		else
			cats = controller.game.categories;
		setCategorias(cats);
		// At 12 or more categories no further ones can be added from this screen.
		if(cats.size()>=12)
			addButton.setVisibility(View.GONE);
		
		setTiempo(controller.game.time);
		setInputsEnabled(!(controller.game.hasStarted()));
		VictoryCondition condition = LanGameManager.getInstance().game.getVictory();

		if(condition instanceof LetterVictory)
		{
			showAbcModeIcons();
		}
		
		else if(condition instanceof PointsVictory)
		{
			showPointsModeIcons();
			// A target of 400 selects item 0; any other target selects item 1 ("700").
			pointsSpinner.setSelection(((PointsVictory)condition).getTargetScore() == pointsLow?0:1);
		}
			
		else if(condition instanceof TimeVictory)
		{
			showTimeModeIcons();
			// A duration of 300 seconds selects item 0; any other duration selects item 1.
			timeSpinner.setSelection(((TimeVictory)condition).getDurationSeconds() == timeLow*60?0:1);
		}
		
		// Requires the game to hold a victory, since toString() is called on it whatever its type.
		lastConfig = condition.toString();
	}

	/**
	 * Exactly one of the three option icons gets the green tick and the other two get the plain
	 * tick. Each show method reloads all three, so the previous highlight is cleared.
	 */
	protected void showAbcModeIcons() {
        Glide.with(getContext()).load(R.drawable.tick).into(timeOptionButton);
        Glide.with(getContext()).load(R.drawable.tick).into(pointsOptionButton);
        Glide.with(getContext()).load(R.drawable.tick_green_128).into(abcOptionButton);
	}
	
	protected void showPointsModeIcons() {
        Glide.with(getContext()).load(R.drawable.tick).into(timeOptionButton);
        Glide.with(getContext()).load(R.drawable.tick_green_128).into(pointsOptionButton);
        Glide.with(getContext()).load(R.drawable.tick).into(abcOptionButton);
	}

	protected void showTimeModeIcons() {
        Glide.with(getContext()).load(R.drawable.tick_green_128).into(timeOptionButton);
        Glide.with(getContext()).load(R.drawable.tick).into(pointsOptionButton);
        Glide.with(getContext()).load(R.drawable.tick).into(abcOptionButton);
	}

	
	/**
	 * Rebuilds the category rows from scratch and replaces game.editedCategories with a copy of
	 * the given list, so later adds and removes never touch the list passed in. The loop walks the
	 * argument, not the new copy.
	 */
	public void setCategorias(List<Category> categorias)
	{
		categoryTable.removeAllViews();
		rowLabels.clear();
		LanGameManager.getInstance().game.editedCategories = new ArrayList<Category>(categorias);
		for(Category c : categorias)
		{
			LinearLayout labelPanel = createCategoryRow(getContext(), c);
			categoryTable.addView(labelPanel);
		}
	}

	/**
	 * Inverse of the seek-bar mapping: a value of 30 sets progress 25, and the label shows
	 * formatTime(30).
	 */
	public void setTiempo(int segundos)
	{
		timeSeekBar.setProgress(segundos-MIN_MINUTES);
		timeLabel.setText(formatTime(segundos));
	}
	
	/**
	 * Splits the value by 60 into a quotient and a remainder, each padded to two digits: 125 gives
	 * "02:05" and 30 gives "00:30". A quotient of 100 or more is printed in full.
	 */
	private String formatTime(int segundos) { 
        String tiempoStr = (segundos/60<10?"0"+segundos/60:(segundos/60) + "")+":"+(segundos%60<10?"0"+segundos%60:(segundos%60));
        return tiempoStr;
	}

	/**
	 * Used by both option spinners. It builds a fresh styled label for every position without
	 * reusing convertView and takes the text from the options array passed in.
	 */
	private class CategoryAdapter extends ArrayAdapter<String> 
	{

		String[] options;
		Context context;
		public CategoryAdapter(Context context, int textViewResourceId, String[] objects) 
		{
			super(context, textViewResourceId, objects);
			options = objects;
			this.context = context;
		}
		
		/**
		 * Both the dropdown and the closed view are 30 by 12 units with 2 units of left padding.
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{
			AutoResizeTextView label = new AutoResizeTextView(context);
			label.setMinTextSize(1);
			label.setId(IdGenerator.nextId());

			label.setTypeface(typeface);
			label.setTextColor(textColor);
			label.setWidth((int)(30*unitSize));
			label.setHeight((int)(12*unitSize));
			label.setText(options[position]);
			label.setPadding((int) (2*unitSize), 0, 0, 0);
			return label;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			AutoResizeTextView label = new AutoResizeTextView(context);
			label.setTypeface(typeface);
			label.setTextColor(textColor);
			label.setWidth((int)(30*unitSize));
			label.setHeight((int)(12*unitSize));
			label.setText(options[position]);
			label.setPadding((int) (2*unitSize), 0, 0, 0);
			return label;
		}
	}

	/**
	 * Negative-button handler; the dialog dismisses itself, and this only hides the keyboard.
	 */
	private void onAddDialogCancelled(EditText input, DialogInterface dialog, int which) {
		hideKeyboard(input);
	}

	private void onAddDialogShown(EditText input, DialogInterface dialog) {
		showKeyboard(input);
	}

	/**
	 * Shows busyView, which otherwise stays hidden.
	 */
	@Override
	public void reset() {
		busyView.show();
	}

}
