/*
 * Parses a JSON string and keeps only its "meta_sale" object; on a parse failure or a missing key,
 * meta stays an empty JSONObject.
 */
package com.valreria.download;

import org.json.JSONObject;

public class SaleMeta {


    public static String metaKey="meta_sale";

    public static String vipKey="vip";
    public static String singleKey="single";


    JSONObject meta=new JSONObject();

    public  SaleMeta(String json){
        try {
            meta=new JSONObject(json).getJSONObject(metaKey);
        }catch (Exception ex){ex.printStackTrace();}
    }

    public JSONObject getMeta(){
        return meta;
    }
}
