/*
 * Implements every invoice-cloud call once for both API generations, so a subclass only supplies
 * its base path through apiPath(). Each call builds its URL from the configured domain, that base
 * path and a fixed action path. The four id-list calls post a body holding only the id list and
 * return whatever HttpServiceHelper.post returns. The query posts once per organisation and
 * gathers the parsed invoices. The view and assistant methods make no request; they only hand the
 * built URL to the caller or to a form.
 */
package kd.fi.arapcommon.invcloud.call;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.arapcommon.business.piaozone.info.InvoiceCloudCfg;
import kd.fi.arapcommon.business.piaozone.info.InvoiceVO;
import kd.fi.arapcommon.business.piaozone.kingdee.HttpServiceHelper;
import kd.fi.arapcommon.business.piaozone.kingdee.KingdeeInvoiceCloudConfig;

/**
 * The invoice-cloud calls over HTTP against the open-platform domain of the settings
 * ({@link KingdeeInvoiceCloudConfig#getDomain()}); the implementations give the API path of their generation.
 * Queries carry the company's client id and tax number from its invoice-cloud settings.
 */
abstract class AbstractCallCloudService implements ICallCloudService {
    /** 发票助手表单 */
    static final String ASSISTANT_FORM = "ap_invoiceassistant";

    /** The API base path of this generation, such as "/api/v1". */
    abstract String apiPath();

    /**
     * Plain concatenation with no separator added: a domain D with /api/v2 and /invoice/query
     * gives D/api/v2/invoice/query, so each action must begin with a slash.
     */
    String url(String action) {
        return KingdeeInvoiceCloudConfig.getDomain() + apiPath() + action;
    }

    @Override
    public Object updateInvoiceCloud(List<Long> invoiceIds) {
        return HttpServiceHelper.post(url("/invoice/update"), ids(invoiceIds));
    }

    @Override
    public Object releaseInvoice(List<Long> invoiceIds) {
        return HttpServiceHelper.post(url("/invoice/release"), ids(invoiceIds));
    }

    @Override
    public Object updateTaxDeduction(List<Long> invoiceIds) {
        return HttpServiceHelper.post(url("/invoice/deduction"), ids(invoiceIds));
    }

    @Override
    public Object updateCloudInvoicePool(List<Long> invoiceIds) {
        return HttpServiceHelper.post(url("/invoice/pool"), ids(invoiceIds));
    }

    @Override
    public List<InvoiceVO> queryCloudInvoice(Map<Long, String> orgForSerialMap) {
        List<InvoiceVO> invoices = new ArrayList<>();
        // One POST per organisation; an empty map makes no request and returns an empty list.
        for (Map.Entry<Long, String> orgSerials : orgForSerialMap.entrySet()) {
            // The settings are looked up by the map key, the organisation id.
            InvoiceCloudCfg cfg = KingdeeInvoiceCloudConfig.getConfig(orgSerials.getKey());
            JSONObject body = new JSONObject();
            body.put("client_id", cfg.getClientId());
            body.put("taxNo", cfg.getTaxRegnum());
            // The map value is one comma-separated string, so "A1,B2" becomes ["A1","B2"].
            body.put("serialNos", Arrays.asList(orgSerials.getValue().split(",")));
            Object data = HttpServiceHelper.post(url("/invoice/query"), body);
            // A null response adds nothing for that organisation; otherwise the response is
            // written back to JSON text and parsed as an array of InvoiceVO, so it must have the
            // shape of a JSON array.
            if (data != null) {
                invoices.addAll(JSON.parseArray(JSON.toJSONString(data), InvoiceVO.class));
            }
        }
        return invoices;
    }

    @Override
    public Map<String, Object> buildViewInvoiceParam(List<Long> billIds, String entityName, List<String> serialNos) {
        Map<String, Object> param = new HashMap<>(8);
        param.put("billIds", billIds);
        param.put("entityName", entityName);
        param.put("serialNos", serialNos);
        // The serial numbers go comma-joined into the query string, so [A1, B2] gives
        // /invoice/view?serialNos=A1,B2; the caller opens this URL itself.
        param.put("viewUrl", url("/invoice/view?serialNos=" + String.join(",", serialNos)));
        return param;
    }

    @Override
    public void showInvoiceAssistant(AbstractFormPlugin plugin) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(ASSISTANT_FORM);
        // The assistant form receives the URL as its custom parameter "url" and is shown in the
        // plugin's own view.
        param.setCustomParam("url", url("/assistant"));
        plugin.getView().showForm(param);
    }

    /**
     * The body shared by the four id-list calls: {"invoiceIds": [...]}.
     */
    private static JSONObject ids(List<Long> invoiceIds) {
        JSONObject body = new JSONObject();
        body.put("invoiceIds", invoiceIds);
        return body;
    }
}
