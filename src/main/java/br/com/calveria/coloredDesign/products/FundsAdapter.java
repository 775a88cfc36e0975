/*
 * Supplies the rows of a fund table to a ListView. List position 0 is a header of column titles,
 * and each later position shows one FundVO: name, target audience, risk badge, minimum initial
 * investment, fees, redemption settlement and a buy button. Each row's columns sit in a
 * HorizontalScrollViewRow whose delegate is this adapter. When any row scrolls, hasScrolled stores
 * the offset in posicaoScrollX and moves the other visible rows, and new or recycled rows get the
 * same offset, so columns stay aligned. Styling branches depend on
 * ValeMobiApplication.ID_CONTRATO, and subclasses handle purchases by overriding
 * onItemBuyClickListener.
 */
package br.com.calveria.coloredDesign.products;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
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
import br.com.calveria.vo.FundVO;

import java.util.ArrayList;

import org.json.JSONObject;

public class FundsAdapter extends BaseAdapter implements HorizontalScrollViewRowInterface {

    /**
     * Shared horizontal offset in pixels, written by hasScrolled and read when rows are created or
     * bound; it starts at 0, so the first rows show their leftmost columns.
     */
    private int posicaoScrollX;
    /**
     * Its visible children are re-scrolled in hasScrolled, and its context and resources supply
     * new rows, colors and drawables.
     */
    public ListView listView;
    /**
     * Backing data, where index i is shown at list position i + 1 because of the header row.
     */
    public ArrayList<FundVO> fundos;

    public FundsAdapter(ListView listView) {
        this.listView = listView;
        this.fundos = new ArrayList<>();
        posicaoScrollX = 0;
    }

    public Class<?> getClassCell() {
        return FundRow.class;
    }

    /**
     * Runs on every scroll change of any bound row. The sender is skipped because it is already at
     * the offset. For example, if one row is dragged to x = 120, the other visible rows scroll to
     * 120, and rows bound later start at 120 as well. Each moved row reports back here with the
     * same value, and the rows it would move are already there.
     */
    @Override
    public void hasScrolled(HorizontalScrollViewRow senderScrollViewRow, Class<?> classCell, int scrollX, int scrollY) {

        this.posicaoScrollX = scrollX;
        for(int i = 0;i<listView.getChildCount();i++){
            // The cast holds because getView only ever returns FundRow instances.
            FundRow row = (FundRow)listView.getChildAt(i);
            if(row != null && row.scrollViewFund != null && !row.scrollViewFund.equals(senderScrollViewRow)) {
                row.scrollViewFund.scrollTo(posicaoScrollX, 0);
            }
        }
    }


    @Override
    public int getCount() {
        // One extra row for the header, so an empty fund list still shows the column titles.
        return this.fundos.size() +1;
    }

    @Override
    public FundVO getItem(int position) {
        // Takes an index into fundos, not a list position; getView shifts the position before
        // calling this.
        return this.fundos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FundRow fundRow;
        // The first row is the header, so data rows are shifted by one
        position = position - 1;
        fundRow = convertView == null ? new FundRow(this.listView.getContext()) : (FundRow) convertView;
        // Reset on every bind because the very-low and very-high badges shrink this text to 8sp,
        // and a recycled row would otherwise keep the smaller size.
        fundRow.getRisco().setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);

        // Header row, at list position 0.
        if (position == -1) {

            // The target-audience column is shown only for this contract id; otherwise it is
            // removed from layout with GONE.
            if(ValeMobiApplication.ID_CONTRATO == 8){
                fundRow.getPublicoAlvo().setText("PÚBLICO ALVO");
                setFontBold(fundRow.getPublicoAlvo());
            }else{
                fundRow.getPublicoAlvo().setVisibility(View.GONE);
            }
            fundRow.getNome().setText("NOME");
            fundRow.getRisco().setText("RISCO");
            // A recycled data row may carry a colored badge and white text, so the header clears
            // the background and restores gray text.
            fundRow.getRisco().setBackgroundDrawable(null);
            fundRow.getRisco().setTextColor(listView.getContext().getResources().getColor(R.color.guide_dark_gray));
            fundRow.getAplicacaoInicial().setText("APLICAÇÃO INICIAL");
            fundRow.getTaxaAdministracao().setText("TAXA ADMINISTRAÇÃO");
            fundRow.getTaxaPerformance().setText("TAXA PERFORMANCE");
            fundRow.getLiquidacaoResgate().setText("LIQUIDAÇÃO DO RESGATE");
            fundRow.getTaxaPerformance().setText("TAXA PERFORMANCE");
            fundRow.getAcao().setText("AÇÃO");
            fundRow.getAcao().setBackgroundDrawable(null);
            fundRow.getAcao().setTextColor(listView.getContext().getResources().getColor(R.color.guide_dark_gray));
            // Removing the listener keeps a recycled row's buy action from firing on the header.
            fundRow.getAcao().setOnClickListener(null);

            setFontBold(fundRow.getNome());
            setFontBold(fundRow.getRisco());
            setFontBold(fundRow.getAplicacaoInicial());
            setFontBold(fundRow.getTaxaAdministracao());
            setFontBold(fundRow.getTaxaPerformance());
            setFontBold(fundRow.getLiquidacaoResgate());
            setFontBold(fundRow.getTaxaPerformance());
            setFontBold(fundRow.getAcao());

        } else {

            // The position is already shifted, so list position 1 reads fundos[0].
            final FundVO fundVO = getItem(position);

            fundRow.getNome().setText(fundVO.getNm_fund());
            if(ValeMobiApplication.ID_CONTRATO == 8){
                try {
                    // Maps the three target-group codes to labels. Any other code makes getString
                    // throw, which lands in the catch and leaves the label empty.
                    JSONObject json = new JSONObject();
                    json.put("PRO", "Profissional");
                    json.put("GER", "Geral");
                    json.put("QUA", "Qualificado");
                    fundRow.getPublicoAlvo().setText(json.getString(fundVO.getId_target_group()));
                } catch (Exception e) {
                    fundRow.getPublicoAlvo().setText("");
                }
                setFontDefault(fundRow.getPublicoAlvo());
            }else{
                fundRow.getPublicoAlvo().setVisibility(View.GONE);
            }

            // Badge text defaults to white over the colored drawables set below.
            fundRow.getRisco().setTextColor(listView.getContext().getResources().getColor(R.color.branco));
            // Light gray is the fallback badge background for unlisted levels and the text color
            // used by contract 15 when no level matches.
            int corRisco = listView.getResources().getColor(R.color.guide_light_gray);
            // The null test comes first so the later doubleValue calls never see null. Null or 7
            // gives very low; 1, -1 or 2 gives low; 3 or 4 gives medium; 5 or 6 gives high; and 8
            // gives very high. The two longest labels use 8sp text.
            if (fundVO.getRisk_level() == null || fundVO.getRisk_level().doubleValue() == 7.0) {
                fundRow.getRisco().setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                fundRow.getRisco().setText("MUITO BAIXO");
                fundRow.getRisco().setBackgroundDrawable(listView.getResources().getDrawable(R.drawable.colored_button_risk_very_low));
                corRisco = listView.getResources().getColor(R.color.colored_risk_very_low);
            } else if (fundVO.getRisk_level().doubleValue() == 1.0 || fundVO.getRisk_level().doubleValue() == -1.0 ||
                       fundVO.getRisk_level().doubleValue() == 2.0) {
                fundRow.getRisco().setText("BAIXO");
                fundRow.getRisco().setBackgroundDrawable(listView.getResources().getDrawable(R.drawable.colored_button_risk_low));
                corRisco = listView.getResources().getColor(R.color.colored_risk_low);
            } else if (fundVO.getRisk_level().doubleValue() == 3.0 || fundVO.getRisk_level().doubleValue() == 4.0) {
                fundRow.getRisco().setText("MÉDIO");
                fundRow.getRisco().setBackgroundDrawable(listView.getResources().getDrawable(R.drawable.colored_button_risk_mid));
                corRisco = listView.getResources().getColor(R.color.colored_risk_mid);
            } else if (fundVO.getRisk_level().doubleValue() == 5.0 || fundVO.getRisk_level().doubleValue() == 6.0) {
                fundRow.getRisco().setText("ALTO");
                fundRow.getRisco().setBackgroundDrawable(listView.getResources().getDrawable(R.drawable.colored_button_risk_high));
                corRisco = listView.getResources().getColor(R.color.colored_risk_high);
            } else if (fundVO.getRisk_level().doubleValue() == 8.0) {
                fundRow.getRisco().setTextSize(TypedValue.COMPLEX_UNIT_SP, 8.0f);
                fundRow.getRisco().setText("MUITO ALTO");
                fundRow.getRisco().setBackgroundDrawable(listView.getResources().getDrawable(R.drawable.colored_button_risk_very_high));
                corRisco = listView.getResources().getColor(R.color.colored_risk_very_high);
            } else {
                // Any other level, for example 2.5, is shown as its number ("2.5") on a plain
                // light-gray background.
                fundRow.getRisco().setText(String.valueOf(fundVO.getRisk_level()));
                fundRow.getRisco().setBackgroundColor(corRisco);
            }

            // For this contract, the text takes the level's color instead of white, while the
            // badge background stays as set above.
            if(ValeMobiApplication.ID_CONTRATO == 15){
                fundRow.getRisco().setTextColor(corRisco);
            }
            fundRow.getAplicacaoInicial().setText(FormaterValues.numeroComDigitos(fundVO.getVl_min_apli_ini()));
            fundRow.getTaxaAdministracao().setText(FormaterValues.getPercentValue(fundVO.getVl_tax_adm()));
            fundRow.getTaxaPerformance().setText(FormaterValues.getPercentValue(fundVO.getVl_tax_performance()));
            // The settlement wait is shown as a day offset, so 3 becomes "D+3".
            fundRow.getLiquidacaoResgate().setText("D+" + fundVO.getPz_liq_withdraw_wait());

            setFontDefault(fundRow.getNome());
            setFontDefault(fundRow.getRisco());
            setFontDefault(fundRow.getAplicacaoInicial());
            setFontDefault(fundRow.getTaxaAdministracao());
            setFontDefault(fundRow.getTaxaPerformance());
            setFontDefault(fundRow.getLiquidacaoResgate());
            setFontDefault(fundRow.getTaxaPerformance());
            setFontDefault(fundRow.getAcao());

            // The button is styled as selected, and its background, text color and label are set
            // on every bind so a row recycled from the header gets the buy look back.
            fundRow.getAcao().setSelected(true);
            fundRow.getAcao().setBackground(listView.getResources().getDrawable(R.drawable.colored_button_products));
            fundRow.getAcao().setTextColor(listView.getResources().getColor(R.color.colored_products_selected_text));
            fundRow.getAcao().setText("COMPRAR");
            // A new listener on each bind captures this row's fundVO, so a recycled row never buys
            // the fund it showed before.
            fundRow.getAcao().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemBuyClickListener(fundVO);
                }
            });
        }

        final FundRow finalFundRow = fundRow;
        // The scroll is posted to run after the row has been laid out. Before layout the scroll
        // view has no content width, and scrollTo would be clamped to 0. The offset is read when
        // the runnable runs, so it uses the latest shared value.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                finalFundRow.getScrollViewFund().scrollTo(posicaoScrollX, 0);
            }
        });

        // Set on every bind, before the posted scroll runs, so both user drags and that scroll
        // report to hasScrolled.
        fundRow.getScrollViewFund().delegate = this;

        if(ValeMobiApplication.ID_CONTRATO == 8){
            // position + 1 is the list position, so the header (0) is white, the first fund (1) is
            // light, and the rows alternate from there.
            fundRow.setBackgroundColor(listView.getResources().getColor(((position + 1) % 2 == 0) ? R.color.branco : R.color.colored_light_color));
        }
        return fundRow;
    }
    /**
     * Called with the fund of the clicked row's buy button; it does nothing here, so subclasses
     * override it to act on a purchase.
     */
    public void onItemBuyClickListener(FundVO fundVO) {

    }

    /**
     * Bold for header cells: contract 8 uses the shared FontFormatting bold font, and the others
     * use the system bold style.
     */
    private void setFontBold(TextView textView){

        if(ValeMobiApplication.ID_CONTRATO == 8){
            FontFormatting.setDefaultBoldFont(textView);
        }else{
            textView.setTypeface(null, Typeface.BOLD);
        }

    }

    /**
     * Resets data cells to a regular font, which a row recycled from the header needs to drop its
     * bold style.
     */
    private void setFontDefault(TextView textView){
        if(ValeMobiApplication.ID_CONTRATO == 8){
            FontFormatting.setDefaultFont(textView);
        }else{
            textView.setTypeface(null, Typeface.NORMAL);
        }
    }

    public ArrayList<FundVO> getFundos() {
        return fundos;
    }

    /**
     * Only the reference is replaced; the list is not refreshed here, so callers need to call
     * notifyDataSetChanged afterwards.
     */
    public void setFundos(ArrayList<FundVO> fundos) {
        this.fundos = fundos;
    }

    /**
     * An inner class, so each row can read the adapter's posicaoScrollX while it is being built.
     * It inflates the cell layout into itself and keeps references to its cells.
     */
    public class FundRow extends RelativeLayout {

        private TextView nome;
        private TextView publicoAlvo;
        private TextView risco;
        private TextView aplicacaoInicial;
        private TextView taxaAdministracao;
        private TextView taxaPerformance;
        private TextView liquidacaoResgate;
        private TextView acao;

        private HorizontalScrollViewRow scrollViewFund;

        public FundRow(Context context) {
            super(context);
            ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.cell_products_funds, this);
            this.nome = (TextView) findViewById(R.id.txtNome);
            this.publicoAlvo = (TextView) findViewById(R.id.txtPublicoAlvo);
            this.risco = (TextView) findViewById(R.id.txtRisco);
            this.aplicacaoInicial = (TextView) findViewById(R.id.txtAplicacaoInicial);
            this.taxaAdministracao = (TextView) findViewById(R.id.txtTxAdministracao);
            scrollViewFund = (HorizontalScrollViewRow)findViewById(R.id.scrollViewFund);
            // Applied before layout, so it may be clamped to 0; getView posts the same scroll
            // again once the row is laid out.
            scrollViewFund.scrollTo(posicaoScrollX, 0);
            this.taxaPerformance = (TextView) findViewById(R.id.txtTxPerformance);
            this.liquidacaoResgate = (TextView) findViewById(R.id.txtLiqResgate);
            this.acao = (TextView) findViewById(R.id.txtAcao);
        }

        public TextView getPublicoAlvo() {
            return publicoAlvo;
        }

        /**
         * Replaces only the field, and the view inside the inflated layout stays where it is; the
         * other setters here behave the same way.
         */
        public void setPublicoAlvo(TextView publicoAlvo) {
            this.publicoAlvo = publicoAlvo;
        }

        public TextView getNome() {
            return this.nome;
        }

        public void setNome(TextView nome) {
            this.nome = nome;
        }

        public TextView getRisco() {
            return this.risco;
        }

        public void setRisco(TextView risco) {
            this.risco = risco;
        }

        public TextView getAplicacaoInicial() {
            return this.aplicacaoInicial;
        }

        public void setAplicacaoInicial(TextView aplicacaoInicial) {
            this.aplicacaoInicial = aplicacaoInicial;
        }

        public TextView getTaxaAdministracao() {
            return this.taxaAdministracao;
        }

        public void setTaxaAdministracao(TextView taxaAdministracao) {
            this.taxaAdministracao = taxaAdministracao;
        }

        public TextView getTaxaPerformance() {
            return this.taxaPerformance;
        }

        public void setTaxaPerformance(TextView taxaPerformance) {
            this.taxaPerformance = taxaPerformance;
        }

        public TextView getLiquidacaoResgate() {
            return this.liquidacaoResgate;
        }

        public void setLiquidacaoResgate(TextView liquidacaoResgate) {
            this.liquidacaoResgate = liquidacaoResgate;
        }

        public TextView getAcao() {
            return this.acao;
        }

        public void setAcao(TextView acao) {
            this.acao = acao;
        }

        public HorizontalScrollViewRow getScrollViewFund() {
            return scrollViewFund;
        }

        public void setScrollViewFund(HorizontalScrollViewRow scrollViewFund) {
            this.scrollViewFund = scrollViewFund;
        }
    }

}
