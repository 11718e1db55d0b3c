package kd.fi.arapcommon;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.IOUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.stub.HostRunner;
import kd.bos.stub.Store;

/**
 * Runs a scenario file of src/test/resources/scenarios through the host runner, on an empty store with no
 * unfinished distributed transactions.
 */
public final class ScenarioTestHelper {

    private ScenarioTestHelper() {
    }

    public static List<Object> run(String name) {
        try (InputStream in = ScenarioTestHelper.class.getResourceAsStream("/scenarios/" + name)) {
            Store.reset();
            kd.bos.kdtx.sdk.session.ec.ECGlobalSession.reset();
            return HostRunner.run(JSON.parseObject(IOUtils.toString(in, StandardCharsets.UTF_8), Feature.OrderedField));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON form of a step's result, as the runner prints it. */
    public static JSONObject json(Object stepResult) {
        return JSON.parseObject(JSON.toJSONString(stepResult));
    }
}
