/*
 * Plays a looping siren at full volume with a pulsing image and a stored message until the user
 * types the deactivation password. A background thread sets the music stream to maximum every two
 * seconds while aumentaVolume is true, so lowering the volume is undone. A correct password stops
 * and releases the player, clears that flag, stores alarme_ativo as false and finishes. Tapping
 * the image or pressing back opens the password dialog, and leaving the screen while the siren
 * plays posts a notification that reopens this activity.
 */
package br.com.galdavio.android.antifurtolite.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.galdavio.android.antifurtolite.R;

public class AlarmeActivity  extends Activity implements OnClickListener{

	private TextView txtMensagem;
	private ImageView imgAlarme;
	private AudioManager audioManager;
	private MediaPlayer player;
	/**
	 * Set to false only after a correct password. The volume thread checks it before each pass, so
	 * it stops within about two seconds of unlocking.
	 */
	private Boolean aumentaVolume = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.alarme);
		
		//Thread para aumentar e manter o volume do alarme em MAX
		new Thread(new Runnable() {  
			public void run() {  
				while(aumentaVolume){
					// The AudioManager is fetched again on every pass of the loop.
					audioManager  = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);       			
					// Flags 0 applies the change without showing the system volume panel.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);	
					
					try {
						Thread.sleep(2000);  
					}
					catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}  
		}).start(); 
		
		player = MediaPlayer.create(this, R.raw.siren);
		player.setLooping(true);
		// Gain 1, 1 is full left and right volume on the player itself, on top of the stream level
		// the thread keeps at maximum.
		player.setVolume(1, 1);
		player.start();
				
		imgAlarme = (ImageView)findViewById(R.id.alarme_imgAlarme);
		imgAlarme.setOnClickListener(this);
		
		final Animation animZoomRevert = AnimationUtils.loadAnimation(this, R.anim.anim_alarme);
		
		imgAlarme.startAnimation(animZoomRevert);
				
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		
		txtMensagem = (TextView)findViewById(R.id.alarme_txtMensagem);
		// The text comes from the mensagem_alarme preference and falls back to the favor_devolver
		// string when it was never saved.
		txtMensagem.setText(preferences.getString("mensagem_alarme"
				,getResources().getString(R.string.favor_devolver)));
	}

	public void onClick(View view) {
		if(view.getId() == R.id.alarme_imgAlarme){						
			desbloquear();
		}
	}
	
	@Override
	public void onBackPressed() {		
		desbloquear();
		// While the siren plays, back only opens the dialog. It leaves the screen only once the
		// player is stopped or has been released to null.
		if(player != null){
			if(!player.isPlaying()){
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}

	/**
	 Evento Android quando Activity está em background(Oculto), sobreposto por outra(Desktop), Uma Chamada ou troca de aplicativo
	*/
	@Override
	protected void onStop() {
		if(player != null){
			// A notification is posted only when the activity stops with the siren still playing.
			if(player.isPlaying()){ 
				createNotificationMensagem(this, getResources().getString(R.string.msg_notificacao_alarme));
			}
		}
		super.onStop();		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void desbloquear(){
       	final Dialog dialog = new Dialog(this);

		dialog.setContentView(R.layout.custom_dialog);
		dialog.setTitle(getResources().getString(R.string.alarme) + " " + getResources().getString(R.string.app_name));

		final Button btnConfirmar = (Button) dialog.findViewById(R.id.custom_dialog_btnConfirmar);
		final Button btnCancelar = (Button) dialog.findViewById(R.id.custom_dialog_btnCancelar);
		final EditText edtSenha = (EditText) dialog.findViewById(R.id.custom_dialog_edtTexto);
			
		btnConfirmar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// Uses the saved senha_DesativarAlarme value, or the desativar string when none
				// was set.
				final String senha = preferences.getString("senha_DesativarAlarme"
						,getResources().getString(R.string.desativar));
				
				// The match ignores case, so ABC and abc both unlock.
				if(edtSenha.getText().toString().equalsIgnoreCase(senha)){
					
					preferences.edit().putBoolean("alarme_ativo", false).commit();
					
					// Nulling the player after release makes the onBackPressed and onStop checks
					// treat the siren as gone.
					if(player != null && player.isPlaying()){
						player.stop();
						player.reset();
						player.release();
						player = null;
					}
					
					aumentaVolume = false;					
					
					Toast.makeText
					( 	 getBaseContext()
						,getResources().getString(R.string.alarme_finalizado)
						,Toast.LENGTH_SHORT
					).show(); 
					
					dialog.dismiss();					
					finish();
				}else{
					Toast.makeText
					( 	 getBaseContext()
						,getResources().getString(R.string.senha_invalida)
						,Toast.LENGTH_SHORT
					).show(); 
					
					// A wrong password closes the dialog, so the user must tap the image or press
					// back to try again.
					dialog.dismiss();
				}					
			}
		});
		
		btnCancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		// The dialog is skipped while the activity is finishing, so it is not attached to a
		// closing window.
		if(!isFinishing()){
			dialog.show();
		}
    }
	
	/**
     * Cria uma notification na area de notifications caso aplicativo este em background
     * @param context
     */
     public void createNotificationMensagem(final Context context, final String mensagem) { 
         final NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
 	
         // Uses the iconedroidbluelite icon with the notificacao_alarme ticker text and the
         // current time as the event time.
         final Notification notification = new Notification(R.drawable.iconedroidbluelite, getResources().getString(R.string.notificacao_alarme), System.currentTimeMillis()); 
              
         // FLAG_AUTO_CANCEL removes the notification once it is tapped.
         notification.flags |= Notification.FLAG_AUTO_CANCEL;
 	
         final Intent intent = new Intent(context, AlarmeActivity.class); 
  
         // Request code 0 and flags 0 build a PendingIntent that reopens AlarmeActivity.
         final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);		 
         notification.setLatestEventInfo(context, getResources().getString(R.string.app_name), mensagem, pendingIntent);	 
 	
         // A fixed id of 0 means a later call replaces the earlier notification instead of adding
         // another.
         notificationManager.notify(0, notification);		  
     }
}
