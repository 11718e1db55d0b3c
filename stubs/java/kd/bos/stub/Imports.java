// Stand-in for the host platform: the runner's import step. The import plug-in bound to the entity in
// bindings.json ("imports": {"<entity>": {"plugins": [class]}}) gets the step's bills (sheet rows numbered from
// 1); the answer holds its result, the import log, or the error that stopped the whole import.
package kd.bos.stub;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;

public final class Imports {
    private Imports() {
    }

    public static JSONObject run(JSONObject step) {
        String entity = step.getString("import");
        List<String> plugins = Bindings.classes("imports", entity, "plugins");
        BatchImportPlugin plugin = plugins.isEmpty() ? new BatchImportPlugin() : Bindings.create(plugins.get(0));
        List<ImportBillData> rows = new ArrayList<>();
        JSONArray bills = step.getJSONArray("bills");
        for (int i = 0; bills != null && i < bills.size(); i++) {
            rows.add(new ImportBillData(bills.getJSONObject(i), i + 1));
        }
        ImportLogger logger = new ImportLogger();
        JSONObject out = new JSONObject(true);
        out.put("import", entity);
        try {
            out.put("result", HostRunner.plain(plugin.importBills(entity, rows, logger)));
        } catch (KDException e) {
            out.put("error", e.getMessage());
        }
        out.put("log", HostRunner.plain(logger.getEntries()));
        return out;
    }
}
