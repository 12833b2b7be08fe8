// Stand-in for the AMap SDK's PoiSearch: searches the places in tianjin_poi.tsv (beside this class) by
// keyword (in name, address, district or business area), type and city, on a background thread, and
// answers on the main thread through OnPoiSearchListener: code 1000 with the result, or 1900 when the
// place list cannot be read.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the bundled tianjin_poi.tsv instead of calling the AMap web search, so only places listed
 * in that file can be found and no network is used.
 */
public class PoiSearch {
    private static final int CODE_OK = 1000;
    private static final int CODE_NO_DATA = 1900;
    private Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final Query query = this.query;
        final OnPoiSearchListener listener = this.listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int code = CODE_OK;
                try {
                    result = search(query);
                } catch (IOException e) {
                    code = CODE_NO_DATA;
                }
                final PoiResult answer = result;
                final int rCode = code;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(answer, rCode);
                        }
                    }
                });
            }
        }).start();
    }

    private static PoiResult search(Query query) throws IOException {
        InputStream in = PoiSearch.class.getResourceAsStream("tianjin_poi.tsv");
        if (in == null) {
            throw new IOException("tianjin_poi.tsv not found");
        }
        // Hits are a lowercase substring match returned all at once in file order, with no
        // ranking; the AMap Query's page size and page number have no counterpart here.
        String keyword = query.keyword.toLowerCase();
        ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
        // 城市不符但有结果时的建议城市
        Map<String, SuggestionCity> others = new LinkedHashMap<String, SuggestionCity>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // 名称 类型 城市 区号 城市编码 区县 商圈 地址 纬度 经度
                String[] f = line.split("\t", -1);
                String text = (f[0] + "\n" + f[5] + "\n" + f[6] + "\n" + f[7]).toLowerCase();
                if (!text.contains(keyword) || !f[1].contains(query.ctgr)) {
                    continue;
                }
                if (f[2].startsWith(query.city) || query.city.equals(f[3]) || query.city.equals(f[4])) {
                    pois.add(new PoiItem(f[0], new LatLonPoint(Double.parseDouble(f[8]), Double.parseDouble(f[9])),
                            f[7], f[2], f[5], f[6]));
                } else if (!others.containsKey(f[2])) {
                    others.put(f[2], new SuggestionCity(f[2], f[3], f[4]));
                }
            }
        } finally {
            reader.close();
        }
        ArrayList<SuggestionCity> cities = new ArrayList<SuggestionCity>();
        if (pois.isEmpty()) {
            cities.addAll(others.values());
        }
        return new PoiResult(query, pois, cities);
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        /**
         * This stub only ever calls onPoiSearched, never this method.
         */
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    // 查询条件：关键字、类型（空为全部）、城市（空为全国）
    public static class Query {
        private String keyword;
        private String ctgr;
        private String city;

        public Query(String keyword, String ctgr, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.ctgr = ctgr == null ? "" : ctgr;
            this.city = city == null ? "" : city;
        }
    }
}
