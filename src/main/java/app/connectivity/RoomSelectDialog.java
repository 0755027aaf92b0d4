/*
 * Shows a full-screen list of discovered LAN rooms and joins the one the user taps.
 * createContentView builds the view tree once. addServer then receives rooms one at a time, skips
 * repeats, lays the tiles out two per row and hides the searching panel as soon as the first tile
 * appears. Tapping a tile disables the whole list, records its address in selectedServer and plays
 * the shared zoom animation. When that animation ends it calls joinServer, which checks wifi,
 * stores the address, starts the game and the wifi client, and stops listening. Any detach from
 * the window also stops listening, through closeDialog.
 */
package app.connectivity;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FullScreenDialog;

import java.util.HashMap;
import java.util.Map;

import app.core.IdGenerator;
import app.core.OrbitAnimation;
import app.core.SoundManager;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import actions.ActionIds;
import actions.Actions;
import players.AppHolder;
import game.lan.ActivePlayer;
import game.lan.LanGameManager;

public class RoomSelectDialog extends FullScreenDialog {
	
	/**
	 * Holds every row of tiles; setChildrenEnabled disables and re-enables the whole list at once.
	 */
	private LinearLayout listLayout;
	/**
	 * The row that receives the next tile; addServer replaces it with a fresh row before each
	 * odd-numbered entry after the first.
	 */
	private LinearLayout rowLayout;
	/**
	 * A single animation shared by all tiles; its end listener, set in createContentView, starts
	 * the join.
	 */
	private Animation zoomAnimation;
	/**
	 * The searching indicator, made of the orbiting magnifier, the network text and the
	 * manual-address link; it is hidden once a room is listed.
	 */
	private LinearLayout searchLayout;
	/**
	 * Address of the tapped tile, written just before the zoom starts and read when it ends.
	 */
	protected String selectedServer;

	public RoomSelectDialog(final Context context) {
		super(context);
	}

	@Override
	protected void loadBackground(int width) {
		// Only the window itself is made transparent; Glide loads the visible paper background
		// into the main layout in createContentView.
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * Walks the tree depth first and sets the flag on each descendant but not on the group itself,
	 * so no tile or nested view can be tapped while a join is in progress.
	 */
	private void setChildrenEnabled(boolean enabled,ViewGroup group){
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			child.setEnabled(enabled);
			if(child instanceof ViewGroup){
				setChildrenEnabled(enabled,(ViewGroup)child);
			}
		}
	}

	@Override
	@SuppressLint("NewApi")
	protected View createContentView(final Context context) {

		// Tamano pantalla basico
		final int width = this.width;
		
		// LAYOUT PRINCIPAL
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// Glide loads the paper image asynchronously, so the layout has no background until
		// onResourceReady runs; onLoadCleared keeps whatever drawable was last set.
		Glide.with(getContext()).load(R.drawable.papel1).into(new CustomTarget<Drawable>() {

			@Override
			public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
				layout.setBackground(resource);
			}

			@Override
			public void onLoadCleared(Drawable placeholder) {}
		});
		final ScrollView scrollView = new ScrollView(context);
		scrollView.setId(IdGenerator.nextId());
		scrollView.setId(IdGenerator.idFor("servers.scroll"));
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		scrollView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		// Adding the layout to the ScrollView, which is a FrameLayout, gives it FrameLayout
		// params; the centering cast just below relies on that and would fail if it ran before
		// this add.
		scrollView.addView(layout);
		
		//CENTRADO
		layout.getLayoutParams().width= ViewGroup.LayoutParams.MATCH_PARENT;
		((FrameLayout.LayoutParams) layout.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
		
		
		// BARRA ATRAS+TEXTO
		final LinearLayout topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.HORIZONTAL);
		layout.addView(topLayout);
		
				//BOTON ATRAS
				final ImageView returnMenu = new ImageView(context);
				returnMenu.setImageResource(R.drawable.back_128);
				returnMenu.setId(IdGenerator.nextId());
				returnMenu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the dialog and stops the room listener before the back dialog
						// is shown, so the back action runs with this screen already gone.
						closeDialog();
						AppHolder.getInstance().showDialog(ActionIds.ROOM_SELECT_BACK);
					}
				});
				topLayout.addView(returnMenu);
				// The back button is a square one eighth of the base width, e.g. 1080 / 8 = 135
				// px.
				returnMenu.getLayoutParams().width = width/8;
				returnMenu.getLayoutParams().height = width/8;
				
				//MARGEN
				ViewGroup.MarginLayoutParams upperLeft = (LinearLayout.LayoutParams) returnMenu.getLayoutParams();
				// The left margin is 3% and the top margin 1% of width, truncated to int: for 1080
				// that is 32 and 10 px.
				upperLeft.setMargins((int)(width * 0.03), (int)(width* 0.01), 0, 0);
				returnMenu.setLayoutParams(upperLeft);
				
				//TITULO
				final AutoResizeTextView topTitle = new AutoResizeTextView(context);
				topTitle.setMinTextSize(1f);
				topTitle.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
				topTitle.setText(getContext().getResources().getString(
						R.string.dialog_seleccion_sala));
				topTitle.setTextColor(ThemeResources.getInstance().getBlueColor());
				// The title spans the full width and is 12% of it tall, and autosizes down to text
				// size 1 to fit on one line.
				topTitle.setWidth(width);
				topTitle.setHeight((int) (width * 0.12));
				topTitle.setPadding((int) (width * 0.05), 0,
						(int) (width * 0.05), 0);
				topTitle.setMaxLines(1);
				topTitle.setId(IdGenerator.nextId());
				topTitle.setGravity(Gravity.CENTER);
				topLayout.addView(topTitle);

		//LOGO DE WIFI
		final ImageView wifiLogo = new ImageView(context);
		wifiLogo.setImageResource(R.drawable.wifi_logo_256);
		wifiLogo.setId(IdGenerator.nextId());
		layout.addView(wifiLogo);
		wifiLogo.getLayoutParams().width = width / 5;
		wifiLogo.getLayoutParams().height = width / 5;
		((LinearLayout.LayoutParams) wifiLogo.getLayoutParams()).gravity = Gravity.CENTER;
		
		
		
		//LISTA DE SALAS
		//LAYOU LISTA
		final Context listContext = getContext();
		// Rows go in here; clipping is turned off on it and on each row so a tile's zoom animation
		// can draw beyond their bounds.
		listLayout = new LinearLayout(listContext);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(listLayout);
		((LinearLayout.LayoutParams) listLayout.getLayoutParams()).gravity =  Gravity.CENTER_HORIZONTAL;
		
		listLayout.getLayoutParams().width = width;
		listLayout.setPadding(0, 0, 0, (int)(width * 0.05));
		listLayout.setClipChildren(false);
		listLayout.setClipToPadding(false);
		
		//CREAR FILA
		final Context rowContext = getContext();	
		// The first row is made here, so addServer can place the first two entries without
		// creating one.
		rowLayout = new LinearLayout(rowContext);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		listLayout.addView(rowLayout);
		((LinearLayout.LayoutParams) rowLayout.getLayoutParams()).gravity =  Gravity.CENTER_HORIZONTAL;
		rowLayout.setClipChildren(false);
		rowLayout.setClipToPadding(false);
		
		//ANIMACION APARICION LISTA COMPLETA
		layout.setLayoutTransition(new LayoutTransition());	
		// LayoutTransitions animate tiles and rows as addServer inserts them.
		rowLayout.setLayoutTransition(new LayoutTransition());
		
		// BUSCAR SALA
		final WifiManager wifiManager = (WifiManager) getContext()
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The network name is read once, when the view is built, and put into the searching text;
		// it is not refreshed later.
		String ssid = wifiManager.getConnectionInfo().getSSID();
		final Context searchContext = getContext();	
		searchLayout = new LinearLayout(searchContext);
		searchLayout.setOrientation(LinearLayout.VERTICAL);
		
		//LUPA
		final ImageView searchIcon = new ImageView(context);
		searchIcon.setImageResource(R.drawable.search_64);
		searchIcon.setId(IdGenerator.nextId());
		searchLayout.addView(searchIcon);
		searchIcon.getLayoutParams().width = width / 8;
		searchIcon.getLayoutParams().height = width / 8;
		((LinearLayout.LayoutParams) searchIcon.getLayoutParams()).gravity =  Gravity.CENTER;
		
		//ANIMACION ORBITA DE LA LUPA
		final android.view.animation.Animation orbit = new OrbitAnimation((float) (width*0.03), 0, 0, 0);
		// Each orbit takes half a second and repeats without end (-1 is Animation.INFINITE); the
		// radius is 3% of width, e.g. 32.4 px for 1080.
		orbit.setDuration(500);
		orbit.setRepeatCount(-1);
		searchIcon.startAnimation(orbit);
		
		//TEXTO DE BUSQUEDA
		final AutoResizeTextView searchText = new AutoResizeTextView(context);
		searchText.setMinTextSize(1f);
		searchText.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		searchText.setText(String.format(getContext().getResources().getString(
				R.string.dialog_seleccion_sala_busca),ssid));
		searchText.setTextColor(ThemeResources.getInstance().getGreyColor());
		searchText.setWidth(width);
		searchText.setHeight((int) (width * 0.15));
		searchText.setPadding((int) (width * 0.05), 0,
				(int) (width * 0.05), 0);
		searchText.setMaxLines(3);
		searchText.setId(IdGenerator.nextId());
		searchText.setGravity(Gravity.CENTER);
		searchLayout.addView(searchText);
		((LinearLayout.LayoutParams) searchText.getLayoutParams()).gravity =  Gravity.CENTER;
		
		
		final AutoResizeTextView subText = new AutoResizeTextView(context);
		subText.setMinTextSize(1f);
		subText.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		subText.setText(getContext().getResources().getString(
				R.string.dialog_seleccion_sala_ip));
		subText.setTextColor(ThemeResources.getInstance().getBlueColor());
		subText.setWidth(width);
		subText.setHeight((int) (width * 0.1));
		subText.setPadding((int) (width * 0.05), 0,
				(int) (width * 0.05), 0);
		subText.setMaxLines(1);
		subText.setId(IdGenerator.nextId());
		subText.setGravity(Gravity.CENTER);
		
		subText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Calls dismiss alone rather than closeDialog, but onDetachedFromWindow still runs
				// closeDialog, so the room listener is stopped anyway.
				dismiss();
				AppHolder.getInstance().showDialog(ActionIds.MANUAL_IP);
				
			}});
		searchLayout.addView(subText);
		((LinearLayout.LayoutParams) subText.getLayoutParams()).gravity =  Gravity.CENTER;
		// The searching panel is added after the list, so it sits below any rows; its 15% top
		// margin puts 162 px above it at width 1080.
		layout.addView(searchLayout);
		ViewGroup.MarginLayoutParams searchMargin = (LinearLayout.LayoutParams) searchLayout.getLayoutParams();
		searchMargin.setMargins(0, (int)(width* 0.15), 0, 0);
		
		layout.setClipChildren(false);
		layout.setClipToPadding(false);
		scrollView.setClipChildren(false);
		scrollView.setClipToPadding(false);

		// Loaded once for the whole dialog; createServerItem starts this same instance on
		// whichever tile is tapped.
		zoomAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.zoom_in_fade);
		zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Reads the field when the animation ends, so the address used is the one stored
				// by the tap that started it.
				joinServer(RoomSelectDialog.this.selectedServer);
			}
		});
		return scrollView;
	}

	/**
	 * In landscape both sides become the screen height, giving a square; in portrait the width is
	 * the screen width and the height the full screen height. A 1920 x 1080 screen gives 1080 x
	 * 1080, while 1080 x 1920 stays 1080 x 1920.
	 */
	@Override
	protected void computeSize(Rect rect) {
		if (rect.height() < rect.width()) {
			width = rect.height();
			height = rect.height();
		} else {
			width = rect.width();
			height = rect.height();
		}
	}

	/**
	 * Builds one tile: a square join image 35% of width with a 5% margin on each side, so 45% per
	 * tile and 90% for a full row of two, with the room name below it. A tap plays the sound,
	 * disables the list against double taps, records the address and zooms this tile, and the end
	 * of the animation performs the join.
	 */
	protected LinearLayout createServerItem(final String address,
			final String name) {
		LinearLayout serverLayout = new LinearLayout(getContext());
		serverLayout.setId(IdGenerator.nextId());
		serverLayout.setOrientation(LinearLayout.VERTICAL);
		serverLayout.setGravity(Gravity.CENTER);
		
		//sala
		final LinearLayout l = serverLayout;

		// BOTON DE SALA
		ImageView serverButton = new ImageView(getContext());
		Glide.with(getContext()).load(R.drawable.sala_join).into(serverButton);
		serverButton.setId(IdGenerator.nextId());
		serverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.getInstance().playPlinF(getContext());
				// The list is disabled before the animation starts, so another tile cannot change
				// selectedServer mid-zoom; onAttachedToWindow or the wifi-off branch of joinServer
				// enables it again.
				setChildrenEnabled(false, listLayout);
				RoomSelectDialog.this.selectedServer = address;
				l.startAnimation(zoomAnimation);
			}
		});
		serverLayout.addView(serverButton);
		serverButton.getLayoutParams().width = (int)(width * 0.35);
		serverButton.getLayoutParams().height = (int)(width * 0.35);
		serverButton.setScaleType(ImageView.ScaleType.FIT_XY);
		((LinearLayout.LayoutParams) serverButton.getLayoutParams()).rightMargin= (int) (width*0.05);
		((LinearLayout.LayoutParams) serverButton.getLayoutParams()).leftMargin= (int) (width*0.05);

		// NOMBRE DE LA SALA

		AutoResizeTextView serverName = new AutoResizeTextView(getContext());
		serverName.setTypeface(ThemeResources.getInstance().getNunitoTypeface(getContext()));
		serverName.setText(name);
		serverName.setTextColor(ThemeResources.getInstance().getBlueColor());
		// The name box is 30% of width wide and 10% tall, narrower than the 35% image above it.
		serverName.setWidth((int) (width * 0.3));
		serverName.setHeight((int) (width * 0.1));
		serverName.setMinTextSize(1f);
		serverName.setId(IdGenerator.nextId());
		serverName.setGravity(Gravity.CENTER);
		serverLayout.addView(serverName);

		return serverLayout;
	}

	/**
	 * Both hides the dialog and stops listening for rooms.
	 */
	protected void closeDialog() {
		dismiss();
		AppHolder.getInstance().stopListening();
	}
	
	/**
	 * Keyed by address and name joined into one string, with the name as the value; its size
	 * drives the row layout in addServer.
	 */
	protected Map<String,String> entries = new HashMap<String, String>();
	
	@SuppressLint("NewApi")
	public void addServer(String serverAddress, String serverName) {
		// A repeated address-and-name pair returns before anything is drawn, so rediscovering a
		// room adds no second tile.
		if(entries.get(serverAddress+ serverName)==null){
		entries.put(serverAddress+ serverName, serverName);}
		else{
			return;
		}
		// Entries 1 and 2 use the first row, entry 3 opens a new row that entry 4 shares, entry 5
		// opens another, and so on, giving two tiles per row.
		if(entries.size()>1){
			if(entries.size() % 2 != 0 ){
				//CREAR FILA
				final Context rowContext = getContext();	
				rowLayout = new LinearLayout(rowContext);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
				listLayout.addView(rowLayout);
				rowLayout.setClipChildren(false);
				rowLayout.setClipToPadding(false);
				((LinearLayout.LayoutParams) rowLayout.getLayoutParams()).gravity =  Gravity.CENTER_HORIZONTAL;
				rowLayout.setLayoutTransition(new LayoutTransition());
			}
		}

		LinearLayout serverItem = createServerItem(serverAddress, serverName);
		rowLayout.addView(serverItem);
		((LinearLayout.LayoutParams) serverItem.getLayoutParams()).gravity =  Gravity.CENTER_HORIZONTAL;
		// The current row gets 2.5% of width above and below on every add, e.g. 27 px at width
		// 1080.
		ViewGroup.MarginLayoutParams fila= (LinearLayout.LayoutParams) rowLayout.getLayoutParams();
		fila.setMargins(0, (int)(width* 0.025), 0, (int)(width* 0.025));
		// Hidden from the first listed room on; nothing in this class shows it again.
		searchLayout.setVisibility(View.GONE);
	}

	protected void joinServer(final String server_IP) {
		if("".equals(server_IP))
			return;
		
		WifiManager wifiManager = (WifiManager) getContext()
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// With wifi off, only an alert is shown and the dialog stays open; the list is enabled
		// again so another tile can be tapped.
		if (!wifiManager.isWifiEnabled()) {
			setChildrenEnabled(true, listLayout);
			AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
			alert.setTitle(R.string.dialog_wifiClient_apagado);
			alert.setMessage(R.string.dialog_wifiClient_activar);
			alert.setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {}
			});
			alert.show();
			return;
		}
		
		// The address is stored before the game and the wifi client start, so the client has it
		// when it starts; listening stops and the dialog closes only after that.
		ActivePlayer.getInstance().setServerAddress(server_IP);
		AppHolder.getInstance().startGame();
		LanGameManager.getInstance().startWifiClient();
		
		AppHolder.getInstance().stopListening();
		dismiss();
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-enables the list each time the dialog is shown, undoing the disabling left by an
		// earlier tap.
		setChildrenEnabled(true, listLayout);
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Any detach, including dismiss from other paths, also stops the listener, so each path
		// that hides the dialog stops it as well.
		closeDialog();
	}
}
