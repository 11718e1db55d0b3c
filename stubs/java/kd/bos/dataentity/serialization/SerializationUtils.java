// Stand-in for the host platform: JSON serialisation of plain values and data rows (rows as Store.toJson gives them).
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.stub.HostRunner;

public class SerializationUtils {
    public static String toJsonString(Object value) {
        return JSON.toJSONString(HostRunner.plain(value), SerializerFeature.WriteDateUseDateFormat);
    }

    public static <T> T fromJsonString(String json, Class<T> type) {
        return JSON.parseObject(json, type);
    }
}
