/*
 * Builds a square dialog that lets the player host or join a Bluetooth game, using the layout and
 * sizing hooks of the parent ServerChoiceDialog. computeSize sets width and height to one side
 * length, and createContentView scales every view from that length. The host tile checks the
 * default adapter, then asks the activity for an enable or discoverable result. The join tile does
 * the same check and then opens the system device picker. A picked device arrives through
 * deviceSelectedReceiver, which stores it and starts the client game; startGame covers the hosting
 * side.
 */
package app.connectivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannenia.valdelia.MainActivity;
import com.lannenia.valdelia.R;

import actions.ActionIds;
import actions.Actions;
import app.bluetooth.BluetoothClient;
import app.core.IdGenerator;
import app.core.ThemeResources;
import com.bumptech.glide.Glide;
import game.lan.LanGameManager;
import results.GameResultListener;
import players.AppHolder;

public class BluetoothDialog extends ServerChoiceDialog{

	public BluetoothDialog(Context context) {
		super(context);
	}

	/**
	 * Opens the system Bluetooth device picker with pairing authentication off, filter type 0, and
	 * the picker kept out of recents. It then registers deviceSelectedReceiver for the
	 * DEVICE_SELECTED broadcast. The receiver unregisters itself when a broadcast arrives while
	 * AppHolder holds an activity.
	 */
	private void launchDevicePicker(Activity activity){
		Intent discoveryIntent = new Intent("android.bluetooth.devicepicker.action.LAUNCH")
				.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", false)
				.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE", 0)
				.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);  
		activity.startActivity(discoveryIntent);
		IntentFilter filter = new IntentFilter("android.bluetooth.devicepicker.action.DEVICE_SELECTED");
		activity.registerReceiver(deviceSelectedReceiver, filter);
	}
	
	@Override
	protected View createContentView(Context context) {
		RelativeLayout rlContentView = new RelativeLayout(context);
		// ********************** TITULO **********************
		ImageView titulo = new ImageView(context);
		titulo.setId(IdGenerator.nextId());
		// The back button closes this dialog and asks AppHolder to show the dialog for
		// ActionIds.BACK.
		titulo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				AppHolder.getInstance().showDialog(ActionIds.BACK);
			}
		});
		rlContentView.addView(titulo);
		// A square button one eighth of the side, offset 3% of height from the left and 1% from
		// the top.
		titulo.getLayoutParams().width = width/8;
		titulo.getLayoutParams().height = width/8;
		((RelativeLayout.LayoutParams)titulo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams)titulo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		((RelativeLayout.LayoutParams)titulo.getLayoutParams()).setMargins((int)(height*0.03), (int)(height*0.01), 0, 0);
		// Setting the same params object again makes the view apply the changes made after
		// addView.
		titulo.setLayoutParams(titulo.getLayoutParams());

		Glide.with(getContext()).load(R.drawable.back_128).into(titulo);

		ImageView logo = new ImageView(context);
		logo.setId(IdGenerator.nextId());
		rlContentView.addView(logo);
		// The logo is one fifth of the side with a bottom margin of 5% of width; the body is
		// placed below this view's id.
		logo.getLayoutParams().width = width/5;
		logo.getLayoutParams().height = width/5;
		logo.setScaleType(ImageView.ScaleType.FIT_XY);
		((RelativeLayout.LayoutParams)logo.getLayoutParams()).bottomMargin = (int) (width*0.05);
		((RelativeLayout.LayoutParams)logo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams)logo.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		Glide.with(getContext()).load(R.drawable.bt_logo_256).into(logo);

		// ********************** CUERPO **********************
		LinearLayout llCuerpo = new LinearLayout(context);
		llCuerpo.setOrientation(LinearLayout.VERTICAL);

		LinearLayout llCrearUnirse = new LinearLayout(context);
		llCrearUnirse.setOrientation(LinearLayout.HORIZONTAL);
		llCrearUnirse.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);

		LinearLayout llCrear = new LinearLayout(context);
		llCrear.setOrientation(LinearLayout.VERTICAL);
		llCrear.setGravity(Gravity.LEFT);

		LinearLayout llUnirse = new LinearLayout(context);
		llUnirse.setOrientation(LinearLayout.VERTICAL);
		llUnirse.setGravity(Gravity.RIGHT);

		ImageView crear = new ImageView(context);
		Glide.with(getContext()).load(R.drawable.sala_new).into(crear);
		crear.setId(IdGenerator.nextId());
		llCrear.addView(crear);
		// Tile width keeps a 219:269 ratio against a height of half the side. For width 1080, 540
		// × 219 / 269 is truncated to 439.
		crear.getLayoutParams().width = (int) ((width/2) * 219f/269f);
		crear.getLayoutParams().height = (int) (width/2);
		crear.setScaleType(ImageView.ScaleType.FIT_XY);
		((LinearLayout.LayoutParams)crear.getLayoutParams()).rightMargin = (int) (width*0.05);
		crear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Installs a listener on the activity before any request starts. Its
				// onDiscoverable repeats the discoverable request with code 12, its onSessionCheck
				// calls checkSavedSession, and its onDevicePicker does nothing when hosting.
				dismiss();
				final MainActivity activity = AppHolder.getInstance().getActivity();
				activity.setGameListener(new GameResultListener() {
					@Override
					public void onDiscoverable() {
						activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), 12);
					}
					
					@Override
					public void onSessionCheck() {
						checkSavedSession(getContext());
					}
					
					@Override
					public void onDevicePicker() {
					}
				});
				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				// With no default adapter, an alert with a do-nothing negative button is shown and
				// no request starts. A disabled adapter gets an enable request with code 10; an
				// enabled one goes straight to the discoverable request with code 12.
				if(btAdapter == null){
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.dialog_bt_apagado);
					builder.setMessage(R.string.dialog_bt_acdialog_bt_error);
					builder.setNegativeButton(R.string.aceptar,  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}

					});
					builder.show();
				}else if(!btAdapter.isEnabled()){
					activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 10);
				}else{
					activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), 12);
				}
			}
		});

		TextView tCrear = new TextView(context);
		tCrear.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		tCrear.setText(R.string.dialog_serverClient_crear);
		tCrear.setTextColor(Color.BLACK);
		tCrear.setPadding((int)(width*0.05), 0, (int)(width*0.05), 0);
		// Caption size in pixels is the side divided by 16.5. setLines(2) gives each caption a
		// fixed two-line height.
		tCrear.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width/16.5f));
		tCrear.setLines(2);
		tCrear.setId(IdGenerator.nextId());
		tCrear.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		llCrear.addView(tCrear);

		ImageView unirse = new ImageView(context);
		Glide.with(getContext()).load(R.drawable.sala_join).into(unirse);
		unirse.setId(IdGenerator.nextId());
		llUnirse.addView(unirse);
		unirse.getLayoutParams().width = (int) ((width/2) * 219f/269f);
		unirse.getLayoutParams().height = (int) (width/2);
		unirse.setScaleType(ImageView.ScaleType.FIT_XY);
		((LinearLayout.LayoutParams)crear.getLayoutParams()).leftMargin = (int) (width*0.05);
		unirse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The join path mirrors hosting, but its listener answers only onDevicePicker, by
				// opening the picker. The enable request uses code 11, and an already enabled
				// adapter opens the picker at once.
				dismiss();
				final MainActivity activity = AppHolder.getInstance().getActivity();
				activity.setGameListener(new GameResultListener() {
					@Override
					public void onSessionCheck() {
					}
					
					@Override
					public void onDiscoverable() {
					}
					
					@Override
					public void onDevicePicker() {
						launchDevicePicker(activity);
					}
				});
				BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
				if(btAdapter == null){
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle(R.string.dialog_bt_apagado);
					builder.setMessage(R.string.dialog_bt_acdialog_bt_error);
					builder.setNegativeButton(R.string.aceptar,  new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					builder.show();
				}else if(!btAdapter.isEnabled()){
					activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 11);
				}else{
					launchDevicePicker(activity);
				}
			}
		});

		TextView tUnirse = new TextView(context);
		tUnirse.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		tUnirse.setText(R.string.dialog_serverClient_entrar);
		tUnirse.setPadding((int)(width*0.05), 0, (int)(width*0.05), 0);
		tUnirse.setTextSize(TypedValue.COMPLEX_UNIT_PX, (width/16.5f));
		tUnirse.setTextColor(Color.BLACK);
		tUnirse.setLines(2);
		tUnirse.setId(IdGenerator.nextId());
		tUnirse.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		llUnirse.addView(tUnirse);

		llCrearUnirse.addView(llCrear);
		llCrearUnirse.addView(llUnirse);
		llCuerpo.addView(llCrearUnirse);

		rlContentView.addView(llCuerpo);
		((RelativeLayout.LayoutParams)llCuerpo.getLayoutParams()).addRule(RelativeLayout.BELOW, logo.getId());
		((RelativeLayout.LayoutParams)llCuerpo.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

		return rlContentView;
	}

	@Override
	protected void computeSize(Rect bounds) {
		// Takes the smaller of the bounds' width and height for both fields, so the dialog is
		// square; bounds of 1080 by 1920 give 1080 for each.
		int side = bounds.width();
		if(bounds.height() < side)
			side = bounds.height();
		this.width = side;
		this.height = side;
	}
	
	@Override
	protected void startGame() {
		// Puts the LAN game manager into Bluetooth mode before AppHolder starts the game.
		LanGameManager.getInstance().startBluetoothMode();
		AppHolder.getInstance().startGame();
	}
	
	@Override
	protected void loadBackground(int width) {
		// Ignores the width argument and passes the postit_azul_480 drawable resource id to the
		// parent in its place.
		super.loadBackground(R.drawable.postit_azul_480);
	}
	
	/**
	 * Handles the picker's selection. It does nothing when AppHolder holds no activity; otherwise
	 * it unregisters itself first, so later broadcasts are not handled until the picker is
	 * launched again. A null device ends handling. Otherwise the device is stored in the static
	 * BluetoothClient.device before client mode and the game are started.
	 */
	private BroadcastReceiver deviceSelectedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(AppHolder.getInstance().getActivity() == null)
				return;
			AppHolder.getInstance().getActivity().unregisterReceiver(deviceSelectedReceiver);
			
			if ("android.bluetooth.devicepicker.action.DEVICE_SELECTED".equals(intent.getAction())) {
				BluetoothDevice remoteDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if(remoteDevice == null)
					return;
				BluetoothClient.device = remoteDevice;
				LanGameManager.getInstance().startBluetoothClient();
				AppHolder.getInstance().startGame();
			}
		}
	};

}
