package br.com.calveria.paperDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

/**
 * Table of the paper's day data, redrawn from the PapeisVO on each streaming update for it.
 */
public class TabelaDadosPapel extends TableLayout {

	private static final String[] ROTULOS = {"Abertura", "Máxima", "Mínima", "Médio", "Fech. ant.", "Negócios", "Volume", "Hora"};

	private TextView[] valores = new TextView[ROTULOS.length];
	private PapeisVO papel;

	public TabelaDadosPapel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(PapeisVO papel) {
		setColumnStretchable(1, true);
		for (int i = 0; i < ROTULOS.length; i++) {
			TableRow linha = new TableRow(getContext());
			TextView rotulo = new TextView(getContext());
			rotulo.setText(ROTULOS[i]);
			valores[i] = new TextView(getContext());
			valores[i].setGravity(Gravity.RIGHT);
			linha.addView(rotulo);
			linha.addView(valores[i]);
			addView(linha);
		}
		setPapel(papel);
	}

	public void setPapel(PapeisVO papel) {
		this.papel = papel;
		post(atualizar);
	}

	public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate update) {
		if (papel != null && papel.getDDSItemName().equals(itemName)) {
			post(atualizar);
		}
	}

	private final Runnable atualizar = new Runnable() {
		@Override
		public void run() {
			if (papel == null) {
				return;
			}
			String[] textos = {
					papel.tickSizeFormated(papel.preco_abertura),
					papel.tickSizeFormated(papel.preco_maximo),
					papel.tickSizeFormated(papel.preco_minimo),
					papel.tickSizeFormated(papel.preco_medio),
					papel.tickSizeFormated(papel.getDiaAnterior()),
					papel.qtdeVolumeFormated(),
					papel.volumeFormated(),
					papel.hora_ultimo};
			for (int i = 0; i < textos.length; i++) {
				valores[i].setText(textos[i]);
			}
		}
	};
}
