/*
 * Pretty-prints a JSON object string for logging and keeps null fields. It writes null lists as
 * empty arrays. Malformed input makes parseObject throw, which the logging callers here catch.
 */
package kd.ebg.note.banks.cmb.opa.service.note.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

public class JsonFormat {
    public static String formatJson(String res){
        JSONObject object = JSONObject.parseObject(res);
        return JSON.toJSONString(object,SerializerFeature.PrettyFormat
                ,SerializerFeature.WriteMapNullValue
                ,SerializerFeature.WriteDateUseDateFormat
                ,SerializerFeature.WriteNullListAsEmpty);
    }

}
