/*
 * Client for the news and consensus HTTP endpoints. Each public method appends query parameters to
 * a relative service path, sends it with cookies through this instance's ConnectionAdapter and
 * parses a JSON object whose boolean success field decides whether its result field is read. On a
 * missing reply or a false success, the list methods return an empty list, getNewsBody returns an
 * empty string and getConsensus returns null. getNews turns raw timestamps into display strings,
 * and getNewsBody wraps the body in styled HTML that ReutersDetailNews recolours for contract 8.
 */
package br.com.calveria.reuters;

import android.content.Context;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.reuters.vo.Consensus;
import br.com.calveria.reuters.vo.News;
import br.com.calveria.reuters.vo.NewsAgency;
import br.com.calveria.util.ValeLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReutersServices {
    ConnectionAdapter client = new ConnectionAdapter();
    private static String URL_GET_AGENCIES = "Products/pivotNews/PivotNewsService.cfc?method=getAgencies";
    private static String URL_GET_NEWS = "Products/pivotNews/PivotNewsService.cfc?method=getNews";
    private static String URL_GET_NEWS_BODY = "Products/pivotNews/PivotNewsService.cfc?method=getNewsBody";
    private static String URL_GET_CONSENSUS = "Products/itau/ConsensoService.cfc?method=getConsensoByCode";

    public ReutersServices(Context context) {
    }

    /**
     * Each element of result becomes a NewsAgency with id and name; a JSON error partway through
     * the array returns the agencies parsed so far.
     */
    public List<NewsAgency> getAgencies() {
        List<NewsAgency> ret = new ArrayList<NewsAgency>();

        String url = URL_GET_AGENCIES;

        String strResult = client.sendGetWithCookies(url);

        if (strResult != null) {
            try {
                JSONObject jsonObj = new JSONObject(strResult);

                if (jsonObj.getBoolean("success")) {
                    JSONArray arrResult = jsonObj.getJSONArray("result");
                    for (int i = 0; i < arrResult.length(); i++) {
                        NewsAgency agency = new NewsAgency();
                        JSONObject jsonObjSelectedAsset = arrResult.getJSONObject(i);

                        agency.setIdAgency(jsonObjSelectedAsset.getString("id_agency"));
                        agency.setDsAgency(jsonObjSelectedAsset.getString("ds_agency"));

                        ret.add(agency);
                    }
                }


            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        return ret;
    }

    public List<News> getNews(String strIdNewsSubscription, String listIdAgency, String idCompany,
                              String cdSector, String cdSubsector, Integer returnCount,
                              String timeModifier) {
        List<News> ret = new ArrayList<News>();

        String url = URL_GET_NEWS;


        // Each non-null filter adds one parameter; with subscription "s" and agency "1" only, the
        // URL ends with "getNews&id_news_subscription=s&id_agency=1".
        if (strIdNewsSubscription != null) {
            url += "&id_news_subscription=" + strIdNewsSubscription;
        }

        if (listIdAgency != null) {
            url += "&id_agency=" + listIdAgency;
        }

        if (idCompany != null) {
            url += "&id_company=" + idCompany;
        }

        if (cdSector != null) {
            url += "&cd_sector=" + cdSector;
        }

        if (cdSubsector != null) {
            url += "&cd_subsector=" + cdSubsector;
        }

        // A count of zero or less is treated like null and adds no returncount parameter.
        if (returnCount != null && returnCount > 0) {
            url += "&returncount=" + returnCount;
        }


        if (timeModifier != null)
            url += "&time_modifier=" + timeModifier;

        String strResult = client.sendGetWithCookies(url);
        if (strResult == null) return ret;
        try {
            JSONObject jsonObj = new JSONObject(strResult);

            // A missing success field throws JSONException, which returns an empty list.
            boolean success = jsonObj.getBoolean("success");
            // Timestamps arrive as yyyyMMddHHmmss and are parsed once, then formatted three ways:
            // day/month with time for dhNews, time only for timeNews, and dd.MM.yyyy or "HOJE" for
            // dateNews. All four formats use the device's default time zone.
            SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat sf2 = new SimpleDateFormat("dd/MM HH:mm");
            SimpleDateFormat sf3 = new SimpleDateFormat("HH:mm");
            SimpleDateFormat sf4 = new SimpleDateFormat("dd.MM.yyyy");

            if (success) {
                JSONArray arrResult = jsonObj.getJSONArray("result");
                for (int i = 0; i < arrResult.length(); i++) {
                    News news = new News();
                    JSONObject jsonObjSelectedAsset = arrResult.getJSONObject(i);
                    news.setIdAgency(jsonObjSelectedAsset.getString("id_agency"));
                    String timeStamp = jsonObjSelectedAsset.getString("dh_news");
                    try {
                        Date dt = sf.parse(timeStamp);

                        news.setDateToOrder(dt);
                        news.setDhNews(sf2.format(dt));
                        news.setTimeNews(sf3.format(dt));
                        // Comparing the formatted day strings matches any time on the same
                        // calendar day, so an item from 00:05 today shows "HOJE" while one from
                        // 23:55 yesterday shows its date.
                        if (sf4.format(new Date()).equals(sf4.format(dt)))
                            news.setDateNews("HOJE");
                        else
                            news.setDateNews(sf4.format(dt));

                    } catch (ParseException e) {
                        e.printStackTrace();
                        news.setDateToOrder(new Date());
                        news.setDhNews(timeStamp);
                        news.setTimeNews(timeStamp);
                        news.setDateNews(timeStamp);
                    }
                    // A missing id, agency name or headline throws and ends the loop, but the
                    // items already added are still returned.
                    news.setIdNews(jsonObjSelectedAsset.getString("id_news"));
                    news.setDsAgency(jsonObjSelectedAsset.getString("ds_agency"));
                    news.setDsHeadline(jsonObjSelectedAsset.getString("ds_headline"));
                    ret.add(news);
                }
            }


        } catch (JSONException e) {
            ValeLog.e("Erro fazendo o parse do retorno: " + strResult, e.getLocalizedMessage());
            e.printStackTrace();
        }

        return ret;
    }

    public String getNewsBody(String strIdNews, String strIdAgency) {
        // The empty string is returned on a null reply, a false success or a JSON error, and
        // ReutersDetailNews stores it as the body.
        String ret = "";

        String url = URL_GET_NEWS_BODY;


        if (strIdNews != null) {
            url += "&id_news=" + strIdNews;
        }

        if (strIdAgency != null) {
            url += "&id_agency=" + strIdAgency;
        }


        String strResult = client.sendGetWithCookies(url);
        if (strResult == null) return ret;
        try {
            JSONObject jsonObj = new JSONObject(strResult);
            boolean success = jsonObj.getBoolean("success");
            if (success) {
                // optString gives an empty paragraph rather than an error when result is missing.
                String bodyFinal = "<HTML>" +
                        "<HEAD/>" +
                        "<BODY style=\"background-color:#2B2628; font-family:helvetica; color:white; font-size:15px;\">" +
                        "<p>" + jsonObj.optString("result") + "</p>" +
                        "</BODY>" +
                        "</HTML>";

                //##### Invertendo a cor do texto para o cliente guide
                if (ValeMobiApplication.ID_CONTRATO == 8) {
                    bodyFinal = bodyFinal.replace("background-color:#2B2628", "background-color:#EAEFF0");
                    // The leading space matches the standalone color property and not the end of
                    // background-color.
                    bodyFinal = bodyFinal.replace(" color:white;", " color:black;");
                }

                ret = bodyFinal;
            }


        } catch (JSONException e) {

            e.printStackTrace();
        }

        return ret;
    }

    public Consensus getConsensus(String cdStock) {
        Consensus cons = null;

        String url = URL_GET_CONSENSUS;


        if (cdStock != null) {
            url += "&cd_stock=" + cdStock;
        }


        String strResult = client.sendGetWithCookies(url);
        if (strResult == null) return cons;
        JSONObject jsonObjSelectedAsset;
        try {

            JSONObject jsonObj = new JSONObject(strResult);
            boolean success = jsonObj.getBoolean("success");
            if (success) {
                // Here result is a single object, not an array.
                jsonObjSelectedAsset = jsonObj.getJSONObject("result");
                cons = new Consensus();
                cons.setQtSell(jsonObjSelectedAsset.getInt("qt_sell"));
                cons.setVlMean(jsonObjSelectedAsset.getDouble("vl_mean"));
                cons.setQtStrongSell(jsonObjSelectedAsset.getInt("qt_strong_sell"));
                cons.setCdCurrency(jsonObjSelectedAsset.getString("cd_currency"));
                cons.setSymbol(jsonObjSelectedAsset.getString("symbol"));
                cons.setQtBuy(jsonObjSelectedAsset.getInt("qt_buy"));
                cons.setQtStrongBuy(jsonObjSelectedAsset.getInt("qt_strong_buy"));
                cons.setVlMedian(jsonObjSelectedAsset.getDouble("vl_median"));
                cons.setQtTotal(jsonObjSelectedAsset.getInt("qt_total"));
                cons.setQtMaintain(jsonObjSelectedAsset.getInt("qt_maintain"));


                // cons already exists when the fields are read, so a missing field at any point
                // returns a partly filled Consensus rather than null.
                cons.setVlLow(jsonObjSelectedAsset.getDouble("vl_low"));
                cons.setVlHigh(jsonObjSelectedAsset.getDouble("vl_high"));
            }


        } catch (JSONException e) {

            e.printStackTrace();
        }

        return cons;
    }
}
