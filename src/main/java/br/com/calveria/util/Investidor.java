/*
 * Groups one investor's accounts by exchange code and offers a dialog to choose among them. The
 * constructor takes the investor's ids and names from its first account, files that account under
 * the "BOV" and/or "BMF" list, and links the account back to this investor. Investidores adds
 * further accounts to the same lists. The dialog offers only bovespaAccounts and hands the chosen
 * one to the delegate.
 */
package br.com.calveria.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

public class Investidor {
	
	public int idInvestor;
    public int idInvestorOwner;
    public String nmInvestor;
    public String nmInvestorOwner;
	public ArrayList<Conta> bovespaAccounts, bmfAccounts;


	public Investidor(Conta conta){
		idInvestor = conta.idInvestor;
		idInvestorOwner = conta.idInvestorOwner;
		nmInvestor = conta.nmInvestor;
		nmInvestorOwner = conta.nmInvestorOwner;


		bovespaAccounts = new ArrayList<Conta>();
		bmfAccounts = new ArrayList<Conta>();

		// An account with no exchange codes goes into both lists. Other codes are ignored, so an
		// account listing only such codes lands in neither list.
		if (conta.bolsas.size() == 0) {
			bovespaAccounts.add(conta);
			bmfAccounts.add(conta);
		} else {
			for (String bolsa : conta.bolsas) {
				if (bolsa.equals("BOV")) {
					bovespaAccounts.add(conta);
				} else if (bolsa.equals("BMF")) {
					bmfAccounts.add(conta);
				}
			}
		}
			
		conta.investidor = this;
	}
	
	
	/**
	 * Rows show account numbers in bovespaAccounts order, so the clicked position indexes straight
	 * back into that list.
	 */
	public void createAccountDialogSelect(final SelecionarContaInterface delegate) {
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(delegate.getContext(),
                android.R.layout.select_dialog_singlechoice);
        for (Conta conta : bovespaAccounts){
        	arrayAdapter.add(String.valueOf(conta.accountNumber));
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(delegate.getContext());
        builderSingle.setTitle("Selecione a conta:");
        builderSingle.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	delegate.selecionarConta(bovespaAccounts.get(which));
            	dialog.dismiss();
            }
        });
       builderSingle.show();
    }
}
