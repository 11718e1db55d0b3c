package kd.fi.arapcommon;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.stub.HostRunner;
import kd.bos.stub.Store;

/**
 * Runs a scenario file of src/test/resources/scenarios through the host runner, on an empty store with no
 * unfinished distributed transactions.
 */
public final class ScenarioTestHelper {

    /**
     * Static helpers only, so no instances.
     */
    private ScenarioTestHelper() {
    }

    public static List<Object> run(String name) {
        try (InputStream in = ScenarioTestHelper.class.getResourceAsStream("/scenarios/" + name)) {
            // The store and the distributed-transaction session are reset on every run. Scenarios
            // in one JVM then never see each other's rows or pending transactions.
            Store.reset();
            kd.bos.kdtx.sdk.session.ec.ECGlobalSession.reset();
            // OrderedField keeps the scenario's keys in file order when it is parsed.
            return HostRunner.run(JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8), Feature.OrderedField));
        } catch (IOException e) {
            // Wrapped unchecked so tests need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** An operation result's error messages by the id of the bill they name. */
    public static Map<Integer, String> errorsByPk(JSONObject result) {
        Map<Integer, String> errors = new HashMap<>();
        JSONArray array = result.getJSONArray("errors");
        for (int i = 0; i < array.size(); i++) {
            // A pk named twice keeps only its last message.
            errors.put(array.getJSONObject(i).getIntValue("pk"), array.getJSONObject(i).getString("message"));
        }
        return errors;
    }

    /** The JSON form of a step's result, as the runner prints it. */
    public static JSONObject json(Object stepResult) {
        // The round trip through a JSON string lets a step result of any type be read as a
        // JSONObject.
        return JSON.parseObject(JSON.toJSONString(stepResult));
    }
}
