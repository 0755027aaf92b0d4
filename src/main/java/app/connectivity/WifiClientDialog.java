/*
 * Shows a full-screen join screen with a back button, a Wi-Fi logo, a description, a one-line
 * address field and a join button. Pressing Enter in the field and tapping join both go through
 * submitNetworkName. It ignores an empty address, dismisses the dialog, and then either shows an
 * alert asking to turn Wi-Fi on or stores the address in ActivePlayer and starts the LAN client
 * and the game. The back button instead stops AppHolder's listener and shows the BACK dialog.
 * computeSize makes width and height equal, so every child scales from the shorter display side.
 */
package app.connectivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.wifi.WifiManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannenia.valdelia.R;
import com.lannenia.valdelia.utils.AutoResizeTextView;
import com.lannenia.valdelia.view.commons.FullScreenDialog;

import app.core.IdGenerator;
import app.core.ThemeResources;
import players.AppHolder;
import actions.ActionIds;
import actions.Actions;
import game.lan.ActivePlayer;
import game.lan.LanGameManager;

/**
 * Full-screen dialog where the player types the host's address and joins a LAN game over Wi-Fi.
 */
@SuppressWarnings("ResourceType")
public class WifiClientDialog extends FullScreenDialog {

	public WifiClientDialog(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(final Context context) {
		// Captured so the anonymous listeners can dismiss this dialog.
		final FullScreenDialog dialog = this;
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setId(IdGenerator.nextId());

		ImageView backButton = new ImageView(context);
		backButton.setId(IdGenerator.nextId());
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the room listener stops and BACK is shown.
				dialog.dismiss();
				AppHolder.getInstance().stopListening();
				AppHolder.getInstance().showDialog(ActionIds.BACK);
			}
		});
		relativeLayout.addView(backButton);
		// width comes from computeSize. With a 1080 px short side, the back button is 135 px
		// square and the logo 216 px.
		backButton.getLayoutParams().width = width / 8;
		backButton.getLayoutParams().height = width / 8;
		com.bumptech.glide.Glide.with(getContext()).load(R.drawable.back_128).into(backButton);
		((RelativeLayout.LayoutParams) backButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams) backButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
		// height equals width here, so for 1080 the margins are 32 px on the left and 10 px on
		// top.
		buttonParams.setMargins((int) (height * 0.03), (int) (height * 0.01), 0, 0);
		backButton.setLayoutParams(buttonParams);

		ImageView imageView = new ImageView(context);
		imageView.setId(IdGenerator.nextId());
		relativeLayout.addView(imageView);
		imageView.getLayoutParams().width = width / 5;
		imageView.getLayoutParams().height = width / 5;
		((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams) imageView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		com.bumptech.glide.Glide.with(getContext()).load(R.drawable.wifi_logo_256).into(imageView);

		AutoResizeTextView discraimer = new AutoResizeTextView(context);
		// A minimum of 1 lets the auto-resize shrink the description as far as needed to fit its
		// box, 0.75 by 0.3 of width.
		discraimer.setMinTextSize(1);
		discraimer.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		discraimer.setText(R.string.dialog_wifiClient_descripcion);
		discraimer.setWidth((int) (width * 0.75));
		discraimer.setHeight((int) (width * 0.3));
		discraimer.setId(IdGenerator.nextId());
		discraimer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		discraimer.setTextColor(Color.BLACK);
		relativeLayout.addView(discraimer);
		((RelativeLayout.LayoutParams) discraimer.getLayoutParams()).addRule(RelativeLayout.BELOW, imageView.getId());
		((RelativeLayout.LayoutParams) discraimer.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

		final EditText text = new EditText(context);
		text.setMaxLines(1);
		text.setSingleLine(true);
		text.setWidth((int) (width * 0.8));
		// The size is in pixels, about 86 px for a 1080 side. The int cast drops the fraction
		// before the float call.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (height * 0.08));
		text.setId(IdGenerator.nextId());
		text.setTextColor(Color.BLACK);
		text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		text.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		text.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				// Only the key-down of Enter submits and is consumed. Key-up and all other keys
				// return false, so normal editing continues.
				if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
					submitNetworkName(text, dialog);
					return true;
				}

				return false;
			}
		});
		relativeLayout.addView(text);
		((RelativeLayout.LayoutParams) text.getLayoutParams()).addRule(RelativeLayout.BELOW, discraimer.getId());
		((RelativeLayout.LayoutParams) text.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

		AutoResizeTextView joinButton = new AutoResizeTextView(context);
		joinButton.setMinTextSize(1);
		joinButton.setTypeface(ThemeResources.getInstance().getNunitoTypeface(context));
		joinButton.setText(R.string.dialog_wifiClient_unirse);
		joinButton.setWidth((int) (width * 0.9));
		joinButton.setHeight((int) (width * 0.15));
		joinButton.setId(IdGenerator.nextId());
		joinButton.setTextColor(Color.BLACK);
		joinButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		joinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitNetworkName(text, dialog);

			}
		});
		relativeLayout.addView(joinButton);
		// Replaces the width set by setWidth at layout time, so the join button spans the whole
		// layout.
		joinButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		((RelativeLayout.LayoutParams) joinButton.getLayoutParams()).addRule(RelativeLayout.BELOW, text.getId());

		((RelativeLayout.LayoutParams)imageView.getLayoutParams()).topMargin = (int) (width * 0.05);
		
		return relativeLayout;
	}

	@Override
	protected void computeSize(Rect rect) {
		// Both dimensions take the shorter side, giving a square. For example, 1080x1920 yields
		// 1080 by 1080.
		int tempSize = rect.width();

		if (rect.height() < rect.width()) {
			tempSize = rect.height();
		}

		width = tempSize;
		height = tempSize;
	}

	protected void submitNetworkName(EditText text, FullScreenDialog dialog) {
		// An empty address does nothing and keeps the dialog open; one of only spaces still goes
		// through.
		if ("".equals(text.getText().toString())) {
			return;
		}
		// Dismissed before the Wi-Fi check, so on the alert path this dialog is already gone.
		dialog.dismiss();

		// The system service is looked up through the application context.
		WifiManager wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled() == false) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

			alertDialogBuilder.setTitle(R.string.dialog_wifiClient_apagado);

			alertDialogBuilder.setMessage(R.string.dialog_wifiClient_activar);

			alertDialogBuilder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
				// The button only closes the alert. Nothing here reopens the join dialog.
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			alertDialogBuilder.show();

		} else {
			// The address is stored first, then the LAN client starts, and only then the game.
			ActivePlayer.getInstance().setServerAddress(text.getText().toString());
			LanGameManager.getInstance().startWifiClient();
			AppHolder.getInstance().startGame();
		}
	}

}
