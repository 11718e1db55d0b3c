/*
 * Builds, for a set of receivable financial bills, a list of ticket records describing the VAT
 * invoices linked downstream of each bill. getBizBillTicketList loads the bills and their entry
 * ids and finds the linked invoices through BOTP links. It then reads invoice fields in one query,
 * looks up image and XBRL links per bill through CallCloudHelper, and adds contract numbers from
 * getContractInfoMap and ticket types from getInvoiceTypeMap. Bills that end up with no usable
 * invoice get no key in the returned map.
 */
package kd.fi.arapcommon.service;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.ext.fi.aef.GetBizBillInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.business.piaozone.info.InvoiceVO;
import kd.fi.arapcommon.helper.BOTPHelper;
import kd.fi.arapcommon.invcloud.CallCloudHelper;
import kd.fi.arapcommon.util.StringUtils;

/**
 * Fulfils the GetBizBillInfo contract for bills of type ar_finarbill; the billType argument is
 * only checked for emptiness, never compared.
 */
public class ArGetBizBillInfoNewImpl implements GetBizBillInfo {

	private static final Log logger = LogFactory.getLog(ArGetBizBillInfoNewImpl.class);

	/**
	 * Returns bill id to ticket JSON list; an empty billType or id set, no loaded bills, no linked
	 * invoices or no invoice rows all yield an empty map.
	 */
	@Override
	public Map<Long, List<JSONObject>> getBizBillTicketList(String billType, Set<Long> billIds) {

		logger.info("ArGetBizBillInfoNewImpl ar_param-billType:" + billType + " billIds:" + billIds);

		Map<Long, List<JSONObject>> result = new HashMap<>(billIds.size());
		if (StringUtils.isEmpty(billType) || ObjectUtils.isEmpty(billIds)) {
			return result;
		}
		// Ids with no matching bill are simply absent from the result; only org, currency,
		// bookdate and entry ids are loaded.
		DynamicObject[] finArBills = BusinessDataServiceHelper.load("ar_finarbill",
				"org,currency,bookdate,entry.id",
				new QFilter[] { new QFilter("id", "in", billIds) });
		if (finArBills.length == 0) {
			return result;
		}

		// Ids come from the loaded bills, so BOTP is asked only about bills that exist, together
		// with all their entry ids.
		Set<Long> idSet = new HashSet<>(8);
		Set<Long> entryIdSet = new HashSet<>(8);
		for (DynamicObject bill : finArBills) {
			idSet.add(bill.getLong("id"));

			DynamicObjectCollection entryColl = bill.getDynamicObjectCollection("entry");
			for (DynamicObject entry : entryColl) {
				entryIdSet.add(entry.getLong("id"));
			}
		}

		// 1.查询关联的增值税发票
		Map<Long, List<Long>> tarInvoiceMap = BOTPHelper.loadNearTarBillIds("ar_finarbill", "entry",
				idSet.toArray(new Long[0]), entryIdSet.toArray(new Long[0]), "sim_vatinvoice");
		// With no linked invoices the method falls straight through to the final log and returns
		// the empty map.
		if (tarInvoiceMap.size() > 0) {

			Map<Long, DynamicObject> finArBillMap = new HashMap<>(32);
			for (DynamicObject finArBill : finArBills) {
				finArBillMap.put(finArBill.getLong("id"), finArBill);
			}

			// 2.查询单据合同信息
			Map<Long, List<String>> contractInfoMap = getContractInfoMap(billIds);

			// 3.查询发票类型
			Map<String, String> invoiceTypeMap = getInvoiceTypeMap();

			// 4.查询发票信息
			// 4.1 发票ids
			List<Long> tarInvoiceIdList = new ArrayList<>(10);
			// Invoice ids from every bill are pooled so one query serves all bills.
			for (Entry<Long, List<Long>> entry : tarInvoiceMap.entrySet()) {
				tarInvoiceIdList.addAll(entry.getValue());
			}
			DataSet vatinvoiceDataSet = QueryServiceHelper.queryDataSet(
					"querysim_vatinvoice", "sim_vatinvoice",
					"id,invoicecode,invoiceno,invoicetype,orderno",
					new QFilter[] {new QFilter("id", "in", tarInvoiceIdList)}, "");
			// Keyed by invoice id; the orderno column is stored under serialno, which later serves
			// as the cloud lookup key and as the uniquecode.
			Map<Long, Map<String, String>> vatinvoiceMap = new HashMap<>(tarInvoiceIdList.size());
			for (Row row : vatinvoiceDataSet) {
				Map<String, String> propMap = new HashMap<>(4);
				propMap.put("invoicecode", row.getString("invoicecode"));
				propMap.put("invoiceno", row.getString("invoiceno"));
				propMap.put("serialno", row.getString("orderno"));
				propMap.put("invoicetype", row.getString("invoicetype"));
				vatinvoiceMap.put(row.getLong("id"), propMap);
			}
			logger.info("vatinvoiceMap:" + vatinvoiceMap);
			// This return leaves before the final result log, with result still empty.
			if (vatinvoiceMap.isEmpty()) {
				return result;
			}

			for (Entry<Long, List<Long>> entry : tarInvoiceMap.entrySet()) {
				Long billId = entry.getKey();
				DynamicObject finArBill = finArBillMap.get(billId);

				List<Long> vatinvoiceIds = entry.getValue();
				List<String> contractList = contractInfoMap.get(billId);
				List<JSONObject> invoiceJsonList = new ArrayList<>(vatinvoiceIds.size());

				// 获取影像信息
				Set<String> invSerials = new HashSet<>(16);
				// Serials are gathered per bill into a set, so repeats are sent once.
				for (Long vatinvoiceId : vatinvoiceIds) {
					Map<String, String> propMap = vatinvoiceMap.get(vatinvoiceId);
					if (propMap != null) {
						invSerials.add(propMap.get("serialno"));
					}
				}
				Map<Long, String> orgForSerialMap = new HashMap<>(8);
				// One org entry per call; serials are comma joined, for example A and B give
				// "A,B".
				orgForSerialMap.put(finArBill.getLong("org.id"), String.join(",", invSerials));
				List<InvoiceVO> invoiceVOs = CallCloudHelper.queryCloudInvoice(orgForSerialMap);
				// Collectors.toMap throws IllegalStateException if two returned invoices share a
				// serial number.
				Map<String, InvoiceVO> invoiceVOMap = invoiceVOs.stream()
						.collect(Collectors.toMap(InvoiceVO::getSerialNo, Function.identity()));

				// 5.组装发票数据
				for (Long vatinvoiceId : vatinvoiceIds) {
					Map<String, String> propMap = vatinvoiceMap.get(vatinvoiceId);
					if (propMap != null) {
						String invoicetype = propMap.get("invoicetype");
						// Invoices with no type, or a type absent from invoiceTypeMap, are skipped
						// and add no record.
						if (StringUtils.isEmpty(invoicetype)) {
							continue;
						}
						String type = invoiceTypeMap.get(invoicetype);
						if (type == null) {
							continue;
						}

						JSONObject invoiceJson = new JSONObject();
						invoiceJson.put("tickettype", type);
						invoiceJson.put("uniquecode", propMap.get("serialno"));
						// Contract numbers are comma joined, for example C1 and C2 give "C1,C2";
						// with none the value is an empty string.
						invoiceJson.put("contractnumber",
								contractList == null || contractList.isEmpty() ? "" : String.join(",", contractList));
						// Stored as the string "true" only when both invoice code and invoice
						// number are non-empty.
						invoiceJson.put("MatchingStateBetweenBusinessDocumentsAndVatEInvoice",
								!StringUtils.isEmpty(propMap.get("invoicecode"))
										&& !StringUtils.isEmpty(propMap.get("invoiceno")) ? "true" : "false");
						InvoiceVO invoiceVO = invoiceVOMap.get(propMap.get("serialno"));
						// Without a cloud match both links are a single space, not null or empty.
						if (invoiceVO == null) {
							invoiceJson.put("xbrlUrl", " ");
							invoiceJson.put("fileurl", " ");
						} else {
							invoiceJson.put("fileurl", invoiceVO.getOriginalGraphUrl());
							invoiceJson.put("xbrlUrl", invoiceVO.getXbrlUrl());
						}
						invoiceJson.put("billid", vatinvoiceId);
						// For these three ticket types seqno is code followed by number, for
						// example code X1 and number 007 give "X1007"; other types reuse the
						// serial number.
						if ("inv_ord_receiver".equals(type) || "inv_spcl_receiver".equals(type)
								|| "inv_tlf_receiver".equals(type)) {
							invoiceJson.put("seqno", propMap.get("invoicecode") + propMap.get("invoiceno"));
						} else {
							invoiceJson.put("seqno", propMap.get("serialno"));
						}
						invoiceJson.put("batchcode", " ");
						// org and costcompany both take the bill's org id.
						invoiceJson.put("org", finArBill.getLong("org.id"));
						invoiceJson.put("costcompany", finArBill.getLong("org.id"));
						invoiceJson.put("currency", finArBill.getLong("currency.id"));
						invoiceJson.put("bookdate", finArBill.getDate("bookdate"));

						invoiceJsonList.add(invoiceJson);
					}
				}
				// A bill whose invoices were all skipped gets no entry.
				if (!invoiceJsonList.isEmpty()) {
					result.put(billId, invoiceJsonList);
				}
			}
		}

		logger.info("ArGetBizBillInfoNewImpl ar_getBizBillTicketList-result:" + result);
		return result;
	}

	/**
	 * Maps each bill id to the bill numbers of its upstream conm_salcontract bills, in the order
	 * the BOTP link lists them; bills without such a source are absent.
	 */
	private Map<Long, List<String>> getContractInfoMap(Set<Long> ids) {

		Map<Long, List<String>> contractInfoMap = new HashMap<>(8);
		// 多上游
		Map<Long, List<Long>> sourceBillMap = BOTPHelper.loadNearUpBillIds("ar_finarbill",
				"conm_salcontract", ids.toArray(new Long[0]));
		// A null or empty link map leaves the result empty.
		if (sourceBillMap != null && sourceBillMap.size() > 0) {
			List<Long> contractIdList = new ArrayList<>();
			for (Entry<Long, List<Long>> entry : sourceBillMap.entrySet()) {
				contractIdList.addAll(entry.getValue());
			}
			// All contract ids are resolved in one query to their billno.
			DataSet contractDatsSet = QueryServiceHelper.queryDataSet(
					"querycontract", "conm_salcontract",
					"id,billno",
					new QFilter[] {new QFilter("id", "in", contractIdList)}, "");
			Map<Long, String> contractBillnoMap = new HashMap<>(contractIdList.size());
			for (Row row : contractDatsSet) {
				contractBillnoMap.put(row.getLong("id"), row.getString("billno"));
			}
			for (Entry<Long, List<Long>> entry : sourceBillMap.entrySet()) {
				Long billId = entry.getKey();
				List<Long> contractBillIds = entry.getValue();
				List<String> contractBillNos = new ArrayList<>(contractBillIds.size());
				for (Long contractBillId : contractBillIds) {
					// A contract id missing from the query result adds null to the list.
					contractBillNos.add(contractBillnoMap.get(contractBillId));
				}
				contractInfoMap.put(billId, contractBillNos);
			}
		}
		logger.info("ar_contractInfoMap:" + contractInfoMap);
		return contractInfoMap;
	}

	/**
	 * Builds a new map on each call from invoice type code to ticket type; codes not listed here
	 * make their invoices skipped.
	 */
	private Map<String, String> getInvoiceTypeMap() {
		Map<String, String> invoiceTypeMap = new HashMap<>(8);
		invoiceTypeMap.put("026", "inv_ord_receiver");
		invoiceTypeMap.put("028", "inv_spcl_receiver");
		// 火车票
		invoiceTypeMap.put("TRAIN", "rai_receiver");
		// 飞机行程单
		invoiceTypeMap.put("PLANE", "atr_receiver");
		// 过路费
		invoiceTypeMap.put("TOLL", "inv_tlf_receiver");
		return invoiceTypeMap;
	}
}
