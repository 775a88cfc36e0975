package br.com.calveria.activities;

import android.content.Intent;
import android.os.Bundle;

import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.ValemobiActivity;

/**
 * Activity responsável por deslogar o usuário 
 * e chamar a tela de Login
 */
public class Logout extends ValemobiActivity {

	/**
	 * Order matters: the server logout comes first, then the local logout, then the task is
	 * restarted at Login so no earlier screen stays on the back stack.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		ConnectionAdapter con = new ConnectionAdapter();

		// Pede para deslogar no server
		con.LogoffService("Products/authmobile/AuthenticationServiceMobile.cfc?method=doLogout&reason=Deslogado pelo usuário");
		getApp().doLogout();

		Intent it = new Intent(this, Login.class);
		startActivity(Intent.makeRestartActivityTask(it.getComponent()));
	
		
	}

}
