/*
 * After an EAS migration operation's transaction ends, reloads the migrated receivable
 * confirmation bills and matches each to its source financial receivable bill. Matched bills get
 * an exchange-rate table and base currency from their org's init record, converted entry
 * unverified and verified amounts, entry totals on the header, and a verify status. Written-off
 * bills are repointed at the confirmation bill flagged hadwrittenoff that shares their financial
 * bill's source. Bills left without a source lose their relations and are deleted; the rest are
 * saved and their BOTP relations rebuilt. processRevcfmBillWrittenOff can add to the deletion
 * list, so it must run before saveDatas is filtered.
 */
package kd.fi.arapcommon.eas.opplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.arapcommon.eas.helper.MoveEasCommonHelper;
import kd.fi.arapcommon.helper.BOTPHelper;
import kd.fi.arapcommon.helper.BillRelationBuilder;
import kd.fi.arapcommon.model.BillModel;
import kd.fi.arapcommon.model.BillModelFactory;

/**
 * EAS迁移单据后处理插件，设置核销状态、金额等数据，并根据来源单据重建关联关系
 *
 */
public class RevcfmAfterProcess4EasOp extends AbstractOperationServicePlugIn {

    private static final Log logger = LogFactory.getLog(RevcfmAfterProcess4EasOp.class);



	/**
	 * Adds org to the fields loaded on the operation's entities so the org id is available when
	 * endOperationTransaction collects org ids.
	 */
	@Override
	public void onPreparePropertys(final PreparePropertysEventArgs e) {

		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("org");
	}

	/**
	 * Works in one fixed order: reload the bills, look up data in bulk, process each bill, delete
	 * the unmatched ones, save the rest, then rebuild relations.
	 */
	@Override
	public void endOperationTransaction(final EndOperationTransactionArgs e) {

		logger.info("RevcfmAfterProcess4EasOp endOperationTransaction begin.");
		DynamicObject[] dataEntities = e.getDataEntities();

		Set<Long> orgIds = new HashSet<>(8);
		List<Long> billIds = new ArrayList<>(64);

		// 查询对应的单据
		final String entityName = billEntityType.getName();
		final BillModel billModel = BillModelFactory.getModel(entityName);
		for (DynamicObject dataEntity : dataEntities) {
			// The set removes duplicate orgs, so getInitObjMap runs a single query per batch.
			orgIds.add((Long)dataEntity.getLong(billModel.HEAD_ORG + ".id"));
			billIds.add(dataEntity.getLong("id"));
		}
		// From here on dataEntities are the bills reloaded with the wider field list, and these
		// are the objects that get saved.
		dataEntities = this.getRevcfmBills(entityName, billIds);

		// 获取基本信息
		Map<Long, DynamicObject> initObjMap = this.getInitObjMap(orgIds);

        //根据来源单据获取财务应收单
        Set<Long> sourceBillIdSet = Arrays.stream(dataEntities).map(data ->
                data.getLong("sourcebillid")).collect(Collectors.toSet());
        // Keyed by financial bill id; a bill whose sourcebillid has no key here is treated as
        // having no source.
        Map<Long, DynamicObject> finArBillMap = getSrcFinBills(sourceBillIdSet);

		// 分录汇总到单据头的金额字段
		List<Tuple<String, String>> sumAmtFieldList = getSumAmtFieldList();

		// Groups source ids by source type and resolves their bill numbers once, for
		// dealSrcBillNoSetValue to use on every bill below.
		Map<String, Set<Long>> srcTypeAndSrcIdMap = MoveEasCommonHelper.buildSrcTypeAndSrcId(dataEntities, billModel);
		Map<String, Map<Long, String>> srcTypeAndBillNoMap = MoveEasCommonHelper.findSrcTypeAndBillNo(srcTypeAndSrcIdMap);


		List<Long> noSrcBillIds = new ArrayList<>(8);
		List<DynamicObject> saveDatas = new ArrayList<>(8);
		List<DynamicObject> writtenOffRevcfmList = new ArrayList<>(8);
		// 处理金额及核销状态
		for (DynamicObject dataEntity : dataEntities) {
			long sourceBillId = dataEntity.getLong("sourcebillid");
			DynamicObject finArBil = finArBillMap.get(sourceBillId);
			//没有找到财务应收单的单据后续删除
            if (finArBil == null) {
            	// Unmatched bills skip all amount and status work and are deleted after the loop.
            	noSrcBillIds.add(dataEntity.getLong("id"));
            }else{
				long orgId = dataEntity.getLong("org.id");

            	DynamicObject initObj = initObjMap.get(orgId);

            	if (initObj != null) {

					// Each of these two fields is filled from the init record only when empty, so
					// a migrated value is kept.
					if (dataEntity.getDynamicObject(billModel.HEAD_EXRATETABLE) == null) {

						dataEntity.set(billModel.HEAD_EXRATETABLE, initObj.getDynamicObject("exratetable"));
					}

					if (dataEntity.getDynamicObject(billModel.HEAD_BASECURRENCY) == null) {

						dataEntity.set(billModel.HEAD_BASECURRENCY, initObj.getDynamicObject("standardcurrency"));
					}
				}

				// Entry amounts must be converted before they are summed, so the header
				// unverifyamt reflects the converted values.
				this.processRevcfmBill(dataEntity);
				// The status below compares header totals: with amount 100, unverifyamt 100 gives
				// unverify, 0 gives verified and 40 gives partverify; with amount 0 and
				// unverifyamt 0 the first branch wins, giving unverify.
				MoveEasCommonHelper.entryAmtSumToHead(dataEntity, billModel.ENTRY, sumAmtFieldList);
				// 设置核销状态
				if (dataEntity.getBigDecimal(billModel.HEAD_UNVERIFYAMOUNT)
						.compareTo(dataEntity.getBigDecimal(billModel.HEAD_AMOUNT)) == 0) {

					dataEntity.set(billModel.HEAD_VERIFYSTATUS, "unverify");

				} else if (dataEntity.getBigDecimal(billModel.HEAD_UNVERIFYAMOUNT).compareTo(BigDecimal.ZERO) == 0) {

					dataEntity.set(billModel.HEAD_VERIFYSTATUS, "verified");

				} else {

					dataEntity.set(billModel.HEAD_VERIFYSTATUS, "partverify");
				}

				//记录已核销单据，稍后统一设置源单
				if (dataEntity.getBoolean(billModel.HEAD_ISWRITTENOFF)) {
					// Written-off bills stay in saveDatas for now; the later pass may repoint them
					// or queue them for deletion.
					writtenOffRevcfmList.add(dataEntity);
				}

				saveDatas.add(dataEntity);
			}

			// Runs for unmatched bills too, which are deleted afterwards anyway.
			MoveEasCommonHelper.dealSrcBillNoSetValue(srcTypeAndBillNoMap, dataEntity, billModel);
		}

		logger.info("RevcfmAfterProcess4EasOp endOperationTransaction delete RevcfmBill Before WrittenOffed id is : " + noSrcBillIds.toString());
		//处理已核销单据的源单
		processRevcfmBillWrittenOff(writtenOffRevcfmList, finArBillMap, noSrcBillIds);
		// Drops bills that processRevcfmBillWrittenOff queued for deletion; contains is a linear
		// scan of the list for each bill.
		saveDatas.removeIf(data -> noSrcBillIds.contains(data.getLong("id")));

        //没找到来源单那么其也不可能有上下游关系
		if(!noSrcBillIds.isEmpty()){
			//删除关联关系
			Map<Long, Long> srcIdAndTargetIdMap = new HashMap<>(dataEntities.length);
			// Collects the financial bill and confirmation bill pair of each bill being deleted,
			// so its relation is removed before the bill itself.
			for (DynamicObject dataEntity : dataEntities){
				long revfmId = dataEntity.getLong("id");
				if(noSrcBillIds.contains(revfmId)){
					long finId = dataEntity.getLong("sourcebillid");
					// A zero sourcebillid means there is no source, so there is no relation to
					// delete.
					if(finId != 0L){
						srcIdAndTargetIdMap.put(finId, revfmId);
					}
				}
			}
			this.deleteRelation(srcIdAndTargetIdMap);

        	logger.info("RevcfmAfterProcess4EasOp endOperationTransaction delete RevcfmBill After WrittenOffed id is : " + noSrcBillIds.toString());
			DeleteServiceHelper.delete(billEntityType.getName(), new QFilter[]{new QFilter("id", "in", noSrcBillIds)});
		}
		if (!saveDatas.isEmpty()) {
			SaveServiceHelper.save(saveDatas.toArray(new DynamicObject[0]));
		}

		// Only iterates over saved bills; relations of bills deleted above are not rebuilt.
		this.buildRelation(saveDatas.toArray(new DynamicObject[0]));

        logger.info("RevcfmAfterProcess4EasOp endOperationTransaction end.");
	}

	/**
	 * 将已核销单据的源单设置为对应的已被核销单据，找不到时加入待删除列表
	 * @param writtenOffRevcfmList
	 * @param finArBillMap
	 * @param noSrcBillIds
	 */
	private void processRevcfmBillWrittenOff(List<DynamicObject> writtenOffRevcfmList, Map<Long, DynamicObject> finArBillMap, List<Long> noSrcBillIds) {
		// The first pass collects the source ids of the matched financial bills; the query then
		// finds confirmation bills flagged hadwrittenoff that carry those same source ids.
		Set<Long> srcIdSet = new HashSet<>(8);
        for (DynamicObject writtenOffRevcfm: writtenOffRevcfmList){
        	long sourceBillId = writtenOffRevcfm.getLong("sourcebillid");
            DynamicObject finArBill = finArBillMap.get(sourceBillId);
            if (finArBill != null) {
            	srcIdSet.add(finArBill.getLong("sourcebillid"));
            }
        }

		DynamicObjectCollection hadWrittenOffRecvfmColl = QueryServiceHelper.query("ar_revcfmbill",
			"id,sourcebillid,billno",
			new QFilter[]{new QFilter("sourcebillid", "in", srcIdSet)
				.and(new QFilter("hadwrittenoff","=",true))});

		// When two hadwrittenoff bills share one sourcebillid, the first row is kept.
		Map<Long, DynamicObject> hadWrittenOffRevcfmBillMap = hadWrittenOffRecvfmColl.stream().collect(Collectors.toMap(data -> data.getLong("sourcebillid"), data -> data, (v1, v2) -> v1));

        // Example: written-off bill C has source F with id 10, and F's sourcebillid is 5;
        // confirmation bill H has sourcebillid 5 and hadwrittenoff set. C then takes H's id, the
        // type ar_revcfmbill and H's billno.
        for (DynamicObject writtenOffRevcfm: writtenOffRevcfmList){
            long sourceBillId = writtenOffRevcfm.getLong("sourcebillid");
            DynamicObject finArBill = finArBillMap.get(sourceBillId);
            if (finArBill == null) {
            	noSrcBillIds.add(writtenOffRevcfm.getLong("id"));
				continue;
            }

            long finArSourceBillId = finArBill.getLong("sourcebillid");
			DynamicObject hadWrittenOffRevfmBill = hadWrittenOffRevcfmBillMap.get(finArSourceBillId);
			// A written-off bill with no matching hadwrittenoff counterpart is queued for
			// deletion; the caller then takes it out of saveDatas.
			if (hadWrittenOffRevfmBill == null) {
				noSrcBillIds.add(writtenOffRevcfm.getLong("id"));
				continue;
			}

			long hadWRittenOffRevcfmBillId = hadWrittenOffRevfmBill.getLong("id");
			// The header source fields and every entry's e_sourcebillid are switched to H, so
			// buildRelation links C to H rather than to the financial bill.
			writtenOffRevcfm.set("sourcebillid", hadWRittenOffRevcfmBillId);
			writtenOffRevcfm.set("sourcebilltype", "ar_revcfmbill");
			writtenOffRevcfm.set("sourcebillno", hadWrittenOffRevfmBill.getString("billno"));

            DynamicObjectCollection entryColl = writtenOffRevcfm.getDynamicObjectCollection("entry");
            for(DynamicObject entry: entryColl){
				entry.set("e_sourcebillid", hadWRittenOffRevcfmBillId);
            }
        }
    }

    /**
     * Queries ar_finarbill by id and returns an empty map when nothing matches; if an id repeats,
     * the later row wins.
     */
    private Map<Long, DynamicObject> getSrcFinBills(Set<Long> sourceBillIdSet) {
        Map<Long, DynamicObject> result = new HashMap<>(8);
        QFilter finArQFilter = new QFilter("id", "in", sourceBillIdSet);
        DynamicObjectCollection finArBills = QueryServiceHelper.query("ar_finarbill",
                "id,sourcebillid,billno", finArQFilter.toArray());
        if (finArBills != null && finArBills.size() > 0) {
            result = finArBills.stream().collect(Collectors.toMap(e -> e.getLong("id"), Function.identity(), (v1, v2) -> v2));
        }
        return result;
    }

    /**
	 * 建立关联关系
	 * @param dataEntities
	 */
	private void buildRelation(DynamicObject[] dataEntities) {

		// Groups source ids under each target bill id, split by source type. The old relation for
		// every source and target pair is removed first; relations are then saved only for the
		// ar_finarbill and ar_revcfmbill source types.
		Map<Long, List<Long>> needSaveFinArBotpMap = new HashMap<>(dataEntities.length);
		Map<Long, List<Long>> needSaveArRevcfmBotpMap = new HashMap<>(dataEntities.length);

		Map<Long, Long> srcIdAndTargetIdMap = new HashMap<>(dataEntities.length);

		for (DynamicObject dataEntity : dataEntities) {
			Long revfmId = dataEntity.getLong("id");

			Long finId = dataEntity.getLong("sourcebillid");
			String sourceBillType = dataEntity.getString("sourcebilltype");

			// A zero id means no source, so no relation is deleted or built for that bill.
			if(!ObjectUtils.isEmpty(finId) && finId != 0L) {
				srcIdAndTargetIdMap.put(finId, revfmId);
				if("ar_finarbill".equals(sourceBillType)){
					List<Long> finIdList = needSaveFinArBotpMap.getOrDefault(revfmId, new ArrayList<>(8));
					finIdList.add(finId);
					needSaveFinArBotpMap.put(revfmId, finIdList);
				}else if("ar_revcfmbill".equals(sourceBillType)){
					List<Long> revcfmIdList = needSaveArRevcfmBotpMap.getOrDefault(revfmId, new ArrayList<>(8));
					revcfmIdList.add(finId);
					needSaveArRevcfmBotpMap.put(revfmId, revcfmIdList);
				}
			}
		}
		// Deleting first means the saved relation replaces any existing link rather than adding to
		// it.
		this.deleteRelation(srcIdAndTargetIdMap);

		BillRelationBuilder billFinArRelationBuilder = new BillRelationBuilder("ar_finarbill", "ar_revcfmbill");
		for (Map.Entry<Long, List<Long>> entrySet : needSaveFinArBotpMap.entrySet()) {
			billFinArRelationBuilder.saveRelation(entrySet.getValue(), entrySet.getKey());
		}

		BillRelationBuilder billRevcfmRelationBuilder = new BillRelationBuilder("ar_revcfmbill", "ar_revcfmbill");
		for (Map.Entry<Long, List<Long>> entrySet : needSaveArRevcfmBotpMap.entrySet()) {
			billRevcfmRelationBuilder.saveRelation(entrySet.getValue(), entrySet.getKey());
		}
	}

	/**
	 * Keys are source ids and values are target confirmation bill ids; a null or empty map returns
	 * early. When two targets share one source, only the last one put is kept.
	 */
	private void deleteRelation(Map<Long, Long> srcIdAndTargetIdMap) {

		if(ObjectUtils.isEmpty(srcIdAndTargetIdMap)){
			return;
		}
		logger.info("RevcfmAfterProcess4EasOp deleteRelation map is " + srcIdAndTargetIdMap.toString());
		//删除关联关系
		for (Map.Entry<Long, Long> entry:srcIdAndTargetIdMap.entrySet()){

			Long targetId = entry.getValue();
			Long sourceId = entry.getKey();
			BOTPHelper.deleteRelation("ar_revcfmbill", targetId, sourceId );
		}
	}

	/**
	 * 处理分录汇率，未核销金额字段，已核销金额字段
	 *
	 * @param dataEntity
	 */
	private void processRevcfmBill(DynamicObject dataEntity) {

		// Divides each entry's unverified amount by the header exchange rate, rounding HALF_UP to
		// the currency's amount precision. Verified becomes e_amount minus that result. Example:
		// 700 at rate 7 with precision 2 gives 100.00, and with e_amount 100 verified is 0.00. A
		// zero rate makes divide throw ArithmeticException.
		int amtPrecision = dataEntity.getInt("currency.amtprecision");
		BigDecimal exchangeRate = dataEntity.getBigDecimal("exchangerate");
		DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection("entry");
		for (DynamicObject detail : entry) {
			BigDecimal unverifyAmount = detail.getBigDecimal("e_unverifyamt").divide(exchangeRate, amtPrecision, RoundingMode.HALF_UP);
			detail.set("e_unverifyamt", unverifyAmount);
			detail.set("e_verifiedamt", detail.getBigDecimal("e_amount").subtract(unverifyAmount));
		}
	}

	/**
	 * 分录汇总到单据头的字段列表
	 *
	 * @return sumAmtFieldList
	 */
	private List<Tuple<String, String>> getSumAmtFieldList() {

		// Each pair maps an entry field to the header field that receives its sum; header names do
		// not always follow the entry name, as with e_taxlocalamt and taxlocamt.
		List<Tuple<String, String>> sumAmtFieldList = new ArrayList<>(16);
		sumAmtFieldList.add(Tuple.create("e_amount", "amount"));
		sumAmtFieldList.add(Tuple.create("e_localamt", "localamt"));
		sumAmtFieldList.add(Tuple.create("e_tax", "tax"));
		sumAmtFieldList.add(Tuple.create("e_taxlocalamt", "taxlocamt"));
		sumAmtFieldList.add(Tuple.create("e_pricetaxtotal", "pricetaxtotal"));
		sumAmtFieldList.add(Tuple.create("e_pricetaxtotalbase", "pricetaxtotalbase"));
		sumAmtFieldList.add(Tuple.create("e_unverifyamt", "unverifyamt"));
		sumAmtFieldList.add(Tuple.create("e_confirmamt", "confirmamt"));
		sumAmtFieldList.add(Tuple.create("e_confirmlocamt", "confirmlocamt"));
		return sumAmtFieldList;
	}

	/**
	 * 获取单据
	 *
	 * @param entityName
	 * @param billIds
	 * @return
	 */
	private DynamicObject[] getRevcfmBills(String entityName, List<Long> billIds) {

		// Every field read or set later, including currency for amtprecision and sourcebilltype
		// for buildRelation, has to be listed here to be loaded.
		String selectors = "e_amount,amount,e_localamt,localamt,e_tax,tax,e_taxlocalamt,taxlocamt,"
			+ "e_pricetaxtotal,pricetaxtotal,e_pricetaxtotalbase,pricetaxtotalbase,e_verifiedamt,e_unverifyamt,unverifyamt,"
			+ "exratetable,basecurrency,org,verifystatus,hadwrittenoff,iswrittenoff,sourcebillid,e_sourcebillid,e_sourcebillentryid," +
			"currency,exchangerate,taxrateid,e_taxrate,e_confirmamt,e_confirmrate,e_confirmlocamt" +
			",e_confirmtax,e_confirmloctax,e_cfmpricetax,e_cfmpricetaxbase,e_confirmqty,e_confirmbaseqty,confirmway,confirmrate,confirmamt,confirmlocamt,sourcebilltype,sourcebillno";

		return BusinessDataServiceHelper.load(entityName, selectors, new QFilter[] { new QFilter("id", "in", billIds) });
	}

	/**
	 * 获取exratetable,standardcurrency信息
	 *
	 * @param orgIds
	 * @return
	 */
	private Map<Long, DynamicObject> getInitObjMap(Set<Long> orgIds) {

		String entityName = billEntityType.getName();
		// Loads ap_init when the entity name contains ap_, otherwise ar_init. The map holds one
		// record per org id, and a later record overwrites an earlier one.
		final DynamicObject[] initObjs = BusinessDataServiceHelper.load(entityName.contains("ap_") ? "ap_init" : "ar_init",
				"exratetable,standardcurrency,org", new QFilter[] { new QFilter("org", "in", orgIds) });
		Map<Long, DynamicObject> initObjMap = new HashMap<>(8);
		for (DynamicObject initObj : initObjs) {
			initObjMap.put(initObj.getLong("org.id"), initObj);
		}
		return initObjMap;
	}
}
