/*
 * Offers two choices on a square screen: create and host a room, or join one. Create dismisses
 * this dialog and checks that wifi is on and a local address exists. It then calls
 * checkSavedSession, which either starts at once or asks whether to restore or clear a saved
 * session, and startGame starts the wifi server and then the game. Join dismisses, checks wifi,
 * starts listening for rooms and opens the room selection dialog. A failed wifi check on either
 * path shows an alert after this dialog is gone.
 */
package app.connectivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.view.commons.FullScreenDialog;

import app.core.IdGenerator;
import app.core.SoundManager;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import actions.ActionIds;
import actions.Actions;
import players.AppHolder;
import game.lan.LanGameManager;

public class ServerChoiceDialog extends FullScreenDialog {


	public ServerChoiceDialog(final Context context) {
		super(context);
	}

	/**
	 * Takes the shorter screen side for both dimensions, e.g. 1920 x 1080 gives a 1080 x 1080
	 * square.
	 */
	@Override
	protected void computeSize(Rect rect) {		
		int size = rect.width();
		
		if (rect.height() < size) {
			size = rect.height();
		}

		width = size;
		height = size;
	}

	@Override
	protected View createContentView(final Context context) {

		// Tamano pantalla basico
		final int width = this.width;
		// Lets the anonymous click listeners dismiss this dialog.
		final ServerChoiceDialog dialog = this;

		
		// LAYOUT PRINCIPAL
		final RelativeLayout layout = new RelativeLayout(context);
		layout.setId(IdGenerator.nextId());
	
		// BOTON ATRAS
		final ImageView returnMenu = new ImageView(context);
		returnMenu.setImageResource(R.drawable.back_128);
		returnMenu.setId(IdGenerator.nextId());
		returnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				AppHolder.getInstance().showDialog(ActionIds.SERVER_CHOICE_BACK);
				
			}});
		layout.addView(returnMenu);
		returnMenu.getLayoutParams().width = width/8;
		returnMenu.getLayoutParams().height = width/8;
		
		((RelativeLayout.LayoutParams) returnMenu.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams) returnMenu.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		//MARGEN
		ViewGroup.MarginLayoutParams upperLeft = (RelativeLayout.LayoutParams) returnMenu.getLayoutParams();
		// Uses height where the other sizes use width; the two are equal here because computeSize
		// makes the dialog square.
		upperLeft.setMargins((int)(height * 0.03), (int)(height * 0.01), 0, 0);
		returnMenu.setLayoutParams(upperLeft);
				
		
		//LOGO DE WIFI
		final ImageView wifiLogo = new ImageView(context);
		wifiLogo.setImageResource(R.drawable.wifi_logo_256);
		// The id must be set, because the rule at the end places the pair of buttons below this
		// logo by its id.
		wifiLogo.setId(IdGenerator.nextId());
		layout.addView(wifiLogo);
		wifiLogo.getLayoutParams().width = width / 5;
		wifiLogo.getLayoutParams().height = width / 5;
		((RelativeLayout.LayoutParams) wifiLogo.getLayoutParams()).bottomMargin = (int)(width * 0.05);

		((RelativeLayout.LayoutParams) wifiLogo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams) wifiLogo.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

		//BOTON 2-SALAS
		final LinearLayout salaLayout = new LinearLayout(context);
		salaLayout.setOrientation(LinearLayout.VERTICAL);
		salaLayout.setId(IdGenerator.nextId());
		
		//ROW
		final LinearLayout roomRow = new LinearLayout(context);
		roomRow.setOrientation(LinearLayout.HORIZONTAL);
		roomRow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		roomRow.setId(IdGenerator.nextId());
		
		//CREAR
		final LinearLayout createLayout = new LinearLayout(context);
		createLayout.setOrientation(LinearLayout.VERTICAL);
		createLayout.setGravity(Gravity.LEFT);
		createLayout.setId(IdGenerator.nextId());
		
		//ENTRAR
		final LinearLayout returnLayout = new LinearLayout(context);
		returnLayout.setOrientation(LinearLayout.VERTICAL);
		returnLayout.setGravity(Gravity.RIGHT);
		returnLayout.setId(IdGenerator.nextId());
		
		
		// Tiles are half the width tall, and their width is that height times 219/269; at width
		// 1080 that is 540 tall and (int)(540 * 219 / 269) = 439 wide.
		int sizeTableras = width/2;
		//ANCHO DE LA TABLA
		int anchoTa = (int)(width/2 * 219.0F/269.0F);
		
		// BOTON DE CREAR
		ImageView buttonServer = new ImageView(context);
		buttonServer.setId(IdGenerator.nextId());
		createLayout.addView(buttonServer);
		buttonServer.getLayoutParams().width = anchoTa;
		buttonServer.getLayoutParams().height = sizeTableras;
		((LinearLayout.LayoutParams) buttonServer.getLayoutParams()).rightMargin = (int)(width * 0.05);
		Glide.with(getContext()).load(R.drawable.sala_new).into(buttonServer);
		buttonServer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the wifi check, so the alert or the session
				// prompt appears with this screen already gone.
				dialog.dismiss(); 
				WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// An empty local address is treated the same as wifi being off, so hosting is
				// refused without a local address.
				if (!wifiManager.isWifiEnabled() || LanGameManager.getInstance().getLocalIpAddress(context).equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.dialog_wifiClient_apagado);
					builder.setMessage(R.string.dialog_wifiClient_activar);
					builder.setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {}
					});
					builder.show();
				} else {
					SoundManager.getInstance().playPlinF(getContext());
					checkSavedSession(getContext());
				}
			}
		});
		
		// TEXTO DE CREAR
		TextView tableroTexto = new TextView(context);
		tableroTexto.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		tableroTexto.setText(R.string.dialog_serverClient_crear);
		tableroTexto.setTextColor(Color.BLACK);
		tableroTexto.setPadding((int) (width * 0.05), 0,
				(int) (width * 0.05), 0);
		// Text size is set in pixels as width / 16.5, about 65.5 px at width 1080, and two fixed
		// lines keep both labels the same height.
		tableroTexto.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 16.5F);
		tableroTexto.setLines(2);
		tableroTexto.setId(IdGenerator.nextId());
		tableroTexto.setGravity(Gravity.CENTER);
		createLayout.addView(tableroTexto);

		// BOTON DE ENTRAR
		
		// BOTON DE SALA
		ImageView serverButton2 = new ImageView(context);
		Glide.with(getContext()).load(R.drawable.sala_join).into(serverButton2);
		serverButton2.setId(IdGenerator.nextId());
		returnLayout.addView(serverButton2);
		serverButton2.getLayoutParams().width = anchoTa;
		serverButton2.getLayoutParams().height = sizeTableras;
		((LinearLayout.LayoutParams) buttonServer.getLayoutParams()).leftMargin = (int)(width * 0.05);
		serverButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (!wifiManager.isWifiEnabled()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.dialog_wifiClient_apagado);
					builder.setMessage(R.string.dialog_wifiClient_activar);
					builder.setPositiveButton(R.string.aceptar,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int whichButton) {}
					});
					builder.show();
				} else {
					SoundManager.getInstance().playPlinF(getContext());
					// Listening starts before the room dialog is shown; RoomSelectDialog stops it
					// again when it closes or joins.
					AppHolder.getInstance().startListening();
					AppHolder.getInstance().showDialog(ActionIds.ROOM_SELECT);
				}
			}
		});		
		
		// TEXTO DE RETURN
		TextView returntext = new TextView(context);
		returntext.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		returntext.setText(R.string.dialog_serverClient_entrar);	
		returntext.setPadding((int) (width * 0.05), 0,
				(int) (width * 0.05), 0);
		returntext.setTextColor(Color.BLACK);
		returntext.setTextSize(TypedValue.COMPLEX_UNIT_PX, width / 16.5F);
		returntext.setLines(2);
		returntext.setId(IdGenerator.nextId());
		returntext.setGravity(Gravity.CENTER);
		returnLayout.addView(returntext);
		
		//METER EN EL LAYOUT DE 2 SALAS
		roomRow.addView(createLayout);
		roomRow.addView(returnLayout);
		salaLayout.addView(roomRow);
		// Placed below the wifi logo by its id and centered, so the pair of buttons sits under the
		// logo.
		layout.addView(salaLayout);
		((RelativeLayout.LayoutParams) salaLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, wifiLogo.getId());
		((RelativeLayout.LayoutParams) salaLayout.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		return layout;

	}
	/**
	 * A saved session is any stored sessionId other than the default "x". When one exists, the
	 * user chooses to restore it or clear it, and both answers then call startGame; when none
	 * exists the game starts at once.
	 */
	protected void checkSavedSession(final Context context){
		
		String sessionId = PreferenceManager
				.getDefaultSharedPreferences(context).getString(
						"sessionId", "x");
		if (!sessionId.equals("x")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					context);
			builder.setTitle(R.string.recuperar_juego_titulo);
			builder.setMessage(R.string.recuperar_juego_msg);

			builder.setPositiveButton(R.string.aceptar,
					new DialogInterface.OnClickListener() {

						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							LanGameManager.getInstance()
									.restoreSession(
											context);
							startGame();
						}
					});

			builder.setNegativeButton(R.string.cancelar,
					new DialogInterface.OnClickListener() {

						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							LanGameManager.getInstance()
									.clearSession(context);
							startGame();

						}

					});

			builder.show();
		} else {
			startGame();
		}
	}
	/**
	 * Starts the LAN server first and then the game; joinServer in RoomSelectDialog instead starts
	 * the game and then the client.
	 */
	protected void startGame() {
		LanGameManager.getInstance().startWifiServer();
		AppHolder.getInstance().startGame();
		
	}
}
