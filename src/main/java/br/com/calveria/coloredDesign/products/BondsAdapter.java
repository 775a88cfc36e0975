/*
 * Supplies the rows of a bond table in which every row scrolls horizontally, with all rows kept at
 * the same scroll offset. Position 0 is a bold column header, and positions 1 onward show the
 * bonds list shifted by one. Each BondRow's HorizontalScrollViewRow reports scrolling to
 * hasScrolled through its delegate. hasScrolled records the offset in posicaoScrollX and scrolls
 * the other visible rows to match. getView and new BondRows apply that stored offset, so rows
 * scrolled into view line up too.
 */
package br.com.calveria.coloredDesign.products;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.FontFormatting;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.vo.BondVO;

import java.util.ArrayList;

/**
 * bonds is public and replaced wholesale by setBonds, so callers must call notifyDataSetChanged
 * themselves after changing it.
 */
public class BondsAdapter extends BaseAdapter implements HorizontalScrollViewRowInterface {

	public ArrayList<BondVO> bonds;
	public ListView listView;
	private int posicaoScrollX;

	public BondsAdapter(ListView list) {
		this.listView = list;
		this.bonds = new ArrayList<BondVO>();
		this.posicaoScrollX = 0;
	}

	@Override
	public void hasScrolled(HorizontalScrollViewRow scrollViewRow, Class<?> clazz, int position, int positionY) {
		// Keep every other visible row scrolled to the same horizontal offset
		this.posicaoScrollX = position;
		// Every child of listView is cast to BondRow, so the list must hold only this adapter's
		// rows. The row that reported the scroll is skipped, leaving its own scrolling
		// undisturbed.
		for (int i = 0; i < listView.getChildCount(); i++) {

			BondRow bondRow = (BondRow) listView.getChildAt(i);
			if (bondRow != null) {
				if (bondRow.scrollViewBond != null && !bondRow.scrollViewBond.equals(scrollViewRow)) {
					bondRow.scrollViewBond.scrollTo(this.posicaoScrollX, 0);
				}
			}
		}
	}

	@Override
	public int getCount() {
		// One extra row for the header: with 3 bonds the list has 4 rows, and positions 1 to 3 map
		// to bonds 0 to 2.
		return bonds.size() + 1;
	}

	@Override
	public BondVO getItem(int position) {
		return bonds.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Position 0 is the column header row
		final int realPosition = position - 1;

		final BondRow row;
		if (convertView == null) {
			row = new BondRow(listView.getContext());
		} else {
			row = (BondRow) convertView;
		}

		if (realPosition == -1) {
			row.getNome().setText("NOME");
			row.getTitulo().setText("TÍTULO");
			row.getPrazo().setText("PRAZO DIAS CORRIDO");
			row.getVencimento().setText("VENCIMENTO");
			row.getTaxa().setText("RENTABILIDADE A.A.");
			row.getAplicacaoMinima().setText("APLICAÇÃO MÍNIMA");
			row.getPrecoUnitario().setText("PREÇO UNITÁRIO");
			row.getAcao().setText("AÇÃO");

			setFontBold(row.getNome());
			setFontBold(row.getTitulo());
			setFontBold(row.getPrazo());
			setFontBold(row.getVencimento());
			setFontBold(row.getTaxa());
			setFontBold(row.getAplicacaoMinima());
			setFontBold(row.getPrecoUnitario());
			setFontBold(row.getAcao());
			// Recycled rows may come from a bond row, so the header clears the button background
			// and the click listener it may still carry.
			row.getAcao().setBackgroundDrawable(null);
			row.getAcao().setOnClickListener(null);

		} else {
			final BondVO bond = getItem(realPosition);
			row.getNome().setText(bond.getNm_issuer());

			row.getTitulo().setText(bond.getNm_title());

			// String.valueOf turns a null maturity into the text "null", which is shown as an
			// empty cell instead.
			String prazo = (String.valueOf(bond.getPz_maturity_normal_day()).trim().equals("null")) ? ""
					: String.valueOf(bond.getPz_maturity_normal_day());
			row.getPrazo().setText(prazo);

			row.getVencimento().setText(
					FormaterValues.dataFormatoYYYYMMDD(String.valueOf(bond.getDt_maturity_calc())));

			row.getTaxa().setText(
					FormaterValues.getPercentValue(bond.getPc_indexer_min()) + " "
							+ bond.getNm_index());

			row.getAplicacaoMinima().setText(
					FormaterValues.numeroComDigitos(bond.getVl_initial_application()));

			row.getPrecoUnitario().setText(FormaterValues.numeroComDigitos(bond.getVl_pu()));

			setFontDefault(row.getNome());
			setFontDefault(row.getTitulo());
			setFontDefault(row.getPrazo());
			setFontDefault(row.getVencimento());
			setFontDefault(row.getTaxa());
			setFontDefault(row.getAplicacaoMinima());
			setFontDefault(row.getPrecoUnitario());
			setFontDefault(row.getAcao());

			row.getAcao().setSelected(true);
			row.getAcao().setBackground(
					listView.getResources().getDrawable(R.drawable.colored_button_products));
			row.getAcao().setTextColor(
					listView.getResources().getColor(R.color.colored_products_selected_text));

			row.getAcao().setText("COMPRAR");
			row.getAcao().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemBuyClickListener(bond);
				}
			});

		}


		final BondRow rowAux = row;
		// The offset is posted to the Handler rather than applied at once, so it takes effect on a
		// later main-loop pass, after the new or recycled row has been attached.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				rowAux.scrollViewBond.scrollTo(posicaoScrollX, 0);
			}
		});

		// The delegate is set on every bind, so scrolls of this row reach hasScrolled and spread
		// to the others.
		row.scrollViewBond.delegate = this;
		// The header at position 0 is branco, then the rows alternate with colored_light_color.
		row.setBackgroundColor(listView.getResources().getColor((position % 2 == 0) ? R.color.branco : R.color.colored_light_color));

		return row;

	}

	/**
	 * With contract id 8, FontFormatting's bold font is used; otherwise the system bold style is
	 * used. setFontDefault makes the same choice for regular text.
	 */
	private void setFontBold(TextView txtView){
		if (ValeMobiApplication.ID_CONTRATO == 8){
			FontFormatting.setDefaultBoldFont(txtView);
		} else {
			txtView.setTypeface(null, Typeface.BOLD);
		}
	}

	private void setFontDefault(TextView txtView){
		if (ValeMobiApplication.ID_CONTRATO == 8){
			FontFormatting.setDefaultFont(txtView);
		} else {
			txtView.setTypeface(null, Typeface.NORMAL);
		}
	}

	public ArrayList<BondVO> getBonds() {
		return bonds;
	}

	public void setBonds(ArrayList<BondVO> bonds) {
		this.bonds = bonds;
	}

	/**
	 * Called with the row's bond when COMPRAR is tapped. The body is empty here, so any buy action
	 * comes from an override.
	 */
	public void onItemBuyClickListener(BondVO bond){

	}

	/**
	 * Inner row class that reads the adapter's posicaoScrollX. Its constructor starts the scroll
	 * view at the current shared offset and applies FontFormatting to all its text views.
	 */
	public class BondRow extends RelativeLayout {

		private TextView nome;
		private TextView titulo;
		private TextView prazo;
		private TextView vencimento;
		private TextView taxa;
		private TextView aplicacaoMinima;
		private TextView precoUnitario;
		private TextView acao;
		private HorizontalScrollViewRow scrollViewBond;

		public BondRow(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.cell_products_bonds, this);

			nome = (TextView) findViewById(R.id.txtNome);
			prazo = (TextView) findViewById(R.id.txtPrazo);
			vencimento = (TextView) findViewById(R.id.txtVencimento);
			taxa = (TextView) findViewById(R.id.txtTaxa);
			scrollViewBond = (HorizontalScrollViewRow) findViewById(R.id.scrollViewBond);
			scrollViewBond.scrollTo(posicaoScrollX, 0);
			aplicacaoMinima = (TextView) findViewById(R.id.txtAplicacaoMinima);
			precoUnitario = (TextView) findViewById(R.id.txtPrecoUnitario);
			acao = (TextView) findViewById(R.id.txtAcao);
			titulo = (TextView) findViewById(R.id.txtTitulo);
			FontFormatting.setAllTextView(this);
		}

		public TextView getNome() {
			return nome;
		}

		public void setNome(TextView nome) {
			this.nome = nome;
		}

		public TextView getPrazo() {
			return prazo;
		}

		public void setPrazo(TextView prazo) {
			this.prazo = prazo;
		}

		public TextView getVencimento() {
			return vencimento;
		}

		public void setVencimento(TextView vencimento) {
			this.vencimento = vencimento;
		}

		public TextView getTaxa() {
			return taxa;
		}

		public void setTaxa(TextView taxa) {
			this.taxa = taxa;
		}

		public TextView getAplicacaoMinima() {
			return aplicacaoMinima;
		}

		public void setAplicacaoMinima(TextView aplicacaoMinima) {
			this.aplicacaoMinima = aplicacaoMinima;
		}

		public TextView getPrecoUnitario() {
			return precoUnitario;
		}

		public void setPrecoUnitario(TextView precoUnitario) {
			this.precoUnitario = precoUnitario;
		}

		public TextView getAcao() {
			return acao;
		}

		public void setAcao(TextView acao) {
			this.acao = acao;
		}

		public HorizontalScrollViewRow getScrollViewBond() {
			return scrollViewBond;
		}

		public void setScrollViewBond(HorizontalScrollViewRow scrollViewBond) {
			this.scrollViewBond = scrollViewBond;
		}

		public TextView getTitulo() {
			return titulo;
		}

		public void setTitulo(TextView titulo) {
			this.titulo = titulo;
		}

	}

}
