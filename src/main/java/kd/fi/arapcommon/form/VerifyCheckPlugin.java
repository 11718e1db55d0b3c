/*
 * Checks whether one stock bill row and one AR/AP bill row may be verified against each other, and
 * runs the verification when every check passes. A toolbar click calls check, which reads entity,
 * bill number and row number for both sides from the form model. It queries each row, records its
 * bill id in mainIds and asstIds, and returns failure messages. The click handler writes those
 * messages into entryentity rows, or, when there are none, shows success or calls verify. The
 * verify service therefore receives the ids from the check just run, and the verify type field
 * chooses both the check set and the service call.
 */
package kd.fi.arapcommon.form;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.arapcommon.api.param.SettleResult;
import kd.fi.arapcommon.api.verify.IVerifyService;
import kd.fi.arapcommon.enums.VerifyRelationEnum;
import kd.fi.arapcommon.factory.ArApServiceAPIFactory;
import kd.fi.arapcommon.helper.BOTPHelper;
import kd.fi.arapcommon.helper.SystemParameterHelper;

/**
 * 应收应付核销校验
 *
 */
public class VerifyCheckPlugin extends AbstractFormPlugin {
	// 记录校验通过查询到的主方/辅方单据id
	private Set<Long> mainIds = new HashSet<>(8);
	/**
	 * Both sets are cleared at the start of each check and hold at most one id each: the main id
	 * once the main row is found, the auxiliary id once the auxiliary row is found.
	 */
	private Set<Long> asstIds = new HashSet<>(8);
	
	/**
	 * Compared with the bizdirection of the main bill's inventory scheme transceiver type; a match
	 * picks the forward relation, and any other value picks the return relation.
	 */
	private static final int BIZDIRECTION_IN = 0;
	private static final int BIZDIRECTION_OUT = 1;
	
	/**
	 * 事件注册方法
	 * 
	 * @param e 注册事件对象
	 */
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// Listens for clicks on the toolbar and on the verify control, so both reach itemClick.
		this.addItemClickListeners("toolbarap", "verify");
	}

	/**
	 * 页面单击事件
	 * 
	 * @param evt 单击事件对象
	 */
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);

		// check runs for every item key before the key is inspected, so the id sets are refreshed
		// before verify reads them.
		List<String> items = check();

		// Emptying the entry first lets row i created below have index i, which is the index
		// setValue uses.
		this.getModel().deleteEntryData("entryentity");
		switch (evt.getItemKey()) {
		case "checkbar":
			if (items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					this.getModel().createNewEntryRow("entryentity");
					this.getModel().setValue("checkscope", items.get(i), i);
				}
			} else {
				this.getView().showSuccessNotification(ResManager.loadKDString("匹配成功", "VerifyCheckPlugin_0", "fi-arapcommon", new Object[0]));
			}
			break;
		case "verify":
			if (items.size() > 0) {
				for (int i = 0; i < items.size(); i++) {
					this.getModel().createNewEntryRow("entryentity");
					this.getModel().setValue("checkscope", items.get(i), i);
				}
				this.getView().showErrorNotification(ResManager.loadKDString("匹配失败，请检查未通过检查项", "VerifyCheckPlugin_1", "fi-arapcommon", new Object[0]));
			} else {
				// Only reached with no failure messages, which means check found both rows and
				// filled both id sets.
				verify();
			}
			break;
		}
	}

	/**
	 * 核销
	 */
	private void verify() {
		String mainEntity = (String)this.getModel().getValue("mainbillentity");
		String verifyType = (String)this.getModel().getValue("verifytype");

		IVerifyService service;
		// Purchase receive bills use a fixed relation and skip the inventory scheme direction
		// lookup.
		if("im_purreceivebill".equals(mainEntity)) {
			service = ArApServiceAPIFactory.getVerifyService(VerifyRelationEnum.APPURRECED.getValue());
		} else {
			service = getVerifyService();
		}
		SettleResult result;
		// Only the exact value "botp" uses the link-based service call; any other value, null
		// included, uses the core bill number call, matching the split in check.
		if ("botp".equals(verifyType)) {
			// 通过botp核销
			result = service.verifyByBotp(mainIds, asstIds);
		} else {
			// 通过核心单据号核销
			result = service.verifyByCore(mainIds, asstIds);
		}
		// Success is shown only when at least one settle record key comes back; otherwise no
		// message is shown.
		if(result.getSettleRecordPKs().size()>0) {
			this.getView().showSuccessNotification(ResManager.loadKDString("核销成功", "VerifyCheckPlugin_2", "fi-arapcommon", new Object[0]));
		}
	}

	private IVerifyService getVerifyService() {
		String mainEntity = (String)this.getModel().getValue("mainbillentity");
		
		// Loads only the invscheme field; mainIds holds the single main bill id recorded by the
		// last check.
		DynamicObject[] mains = BusinessDataServiceHelper.load(mainEntity, "invscheme", new QFilter[] { new QFilter("id","in",mainIds) });
		// 获取单据方向
		DynamicObject main = mains[0];
		Long invschemeId = main.getLong("invscheme.id");
		
		DynamicObject invscheme = BusinessDataServiceHelper.loadSingleFromCache(invschemeId,"im_invscheme");
		int direction = invscheme.getDynamicObject("transceivertype").getInt("bizdirection");
		// Relation is chosen by entity and direction, e.g. im_purinbill with direction 0 gives
		// APPURIN and with direction 1 gives APPURRETURN; entities matching no branch, such as
		// im_saloutbill, fall to the receivable relations.
		if("im_purinbill".equals(mainEntity)) {
			if (BIZDIRECTION_IN == direction) {
				return ArApServiceAPIFactory.getVerifyService(VerifyRelationEnum.APPURIN.getValue());
			}else {
				return ArApServiceAPIFactory.getVerifyService(VerifyRelationEnum.APPURRETURN.getValue());
			}
		}else if("im_mdc_ominbill".equals(mainEntity)||"im_mdc_omcmplinbill".equals(mainEntity)) {
			if (BIZDIRECTION_IN == direction) {
				return ArApServiceAPIFactory.getVerifyService(VerifyRelationEnum.APOMIN.getValue());
			}else {
				return ArApServiceAPIFactory.getVerifyService(VerifyRelationEnum.APOMINRETURN.getValue());
			}
		}else{
			// 应收类型
			if (BIZDIRECTION_IN == direction) {
				return ArApServiceAPIFactory.getVerifyService(VerifyRelationEnum.ARSALOUT.getValue());
			} else {
				return ArApServiceAPIFactory.getVerifyService(VerifyRelationEnum.ARSALRETURN.getValue());
			}
		}
	}

	public List<String> check() {
		// 每次校验只保留本次查询到的单据
		mainIds.clear();
		asstIds.clear();
		List<String> items = new ArrayList<>(16);
		String verifytype = (String)this.getModel().getValue("verifytype");
		String mainEntity = (String)this.getModel().getValue("mainbillentity");
		String mainBillNo = (String)this.getModel().getValue("mainbillno");
		// The model value is unboxed from Integer to int.
		int mainRowNum = (Integer)this.getModel().getValue("mainrownum");
		String asstEntity = (String)this.getModel().getValue("asstbillentity");
		String asstBillNo = (String)this.getModel().getValue("asstbillno");
		int asstRowNum = (Integer)this.getModel().getValue("asstrownum");

		// 校验主方单据是否存在
		QFilter mainFilter = new QFilter("billno", "=", mainBillNo)
				.and(new QFilter("billentry.seq", "=", mainRowNum));
		// The query returns flattened rows filtered on bill number and entry sequence, so the
		// first row is the requested entry line.
		DynamicObjectCollection mains = getBills(mainEntity,mainFilter);
		// The checks that return early stop all later checks, leaving a single message and leaving
		// later ids unrecorded.
		if (mains.size() == 0) {
			String item = ResManager.loadKDString("主方单据不存在，请检查。", "VerifyCheckPlugin_3", "fi-arapcommon", new Object[0]);
			items.add(item);
			return items;
		}
		DynamicObject main = mains.get(0);
		mainIds.add(main.getLong("id"));
		// 校验是否是可核销单据
		BigDecimal mainUnVerifyQty = main.getBigDecimal("billentry.unverifyqty");
		// compareTo is used because BigDecimal.equals is scale sensitive; 0.00 compared to ZERO
		// gives 0 here, but equals would be false.
		if (mainUnVerifyQty.compareTo(BigDecimal.ZERO) == 0) {
			String item = ResManager.loadKDString("主方单据“未核销数量”为0，请检查。", "VerifyCheckPlugin_4", "fi-arapcommon", new Object[0]);
			items.add(item);
			return items;
		}

		// 校验主方是否是物流单据
		boolean isLogistics = main.getBoolean("billentry.logisticsbill");
		if (isLogistics) {
			String item = ResManager.loadKDString("主方单据为物流单据，不参与核销。", "VerifyCheckPlugin_5", "fi-arapcommon", new Object[0]);
			items.add(item);
			return items;
		}

		// 校验被核销单据是否存在
		String asstEntryField = "ap_finapbill".equals(asstEntity) ? "detailentry.seq" : "entry.seq";
		QFilter asstFilter = new QFilter("billno", "=", asstBillNo).and(new QFilter(asstEntryField, "=", asstRowNum));
		
		DynamicObjectCollection assts = getBills(asstEntity,asstFilter);
		if (assts.size() == 0) {
			String item = ResManager.loadKDString("辅方单据不存在，请检查。", "VerifyCheckPlugin_6", "fi-arapcommon", new Object[0]);
			items.add(item);
			return items;
		}
		DynamicObject asst = assts.get(0);
		asstIds.add(asst.getLong("id"));

		//　获取客户/供应商主数据id
		Map<Long, Long> asstactIdToMasterIdMap = buildMapForAsstactIdToMasterId(asstEntity, main, asst);
		// 校验“结算组织”
		Long mainOrg = (Long) main.getLong("billentry.entrysettleorg");
		Long asstOrg = (Long) asst.getLong("org");
		if (!mainOrg.equals(asstOrg)) {
			String item = ResManager.loadKDString("主方单据和辅方单据的结算组织不一致，请检查。", "VerifyCheckPlugin_7", "fi-arapcommon", new Object[0]);
			items.add(item);
		}
		// 校验“客户/供应商”(往来户)
		Long mainAsstId = (Long) main.getLong("asstact");
		Long asstAsstId = (Long) asst.getLong("asstact");
		// Different partner ids still pass when both map to the same master id; e.g. ids 101 and
		// 202 both with masterid 100 raise no message.
		if (!mainAsstId.equals(asstAsstId)&&!asstactIdToMasterIdMap.get(mainAsstId).equals(asstactIdToMasterIdMap.get(asstAsstId))) {
			String item = ResManager.loadKDString("主方和辅方“往来户”不一致，请检查。", "VerifyCheckPlugin_8", "fi-arapcommon", new Object[0]);
			items.add(item);
		}
		// 校验“数量方向”
		BigDecimal asstQty = asst.getBigDecimal("quantity");
		// Only signs are compared: main 5 against auxiliary -5 gives 1 versus -1 and fails; an
		// auxiliary quantity of 0 (sign 0) also fails against a positive main quantity.
		if (mainUnVerifyQty.signum() != asstQty.signum()) {
			String item = ResManager.loadKDString("主方和辅方单据的“数量”方向相反，请检查。", "VerifyCheckPlugin_9", "fi-arapcommon", new Object[0]);
			items.add(item);
		}
		// 校验“赠品”
		boolean mainIspresent = main.getBoolean("ispresent");
		boolean asstIspresent = asst.getBoolean("ispresent");
		if(mainIspresent!=asstIspresent) {
			String item = ResManager.loadKDString("主辅方赠品属性不一致", "VerifyCheckPlugin_10", "fi-arapcommon", new Object[0]);
			items.add(item);
		}
		if("botp".equals(verifytype)) {
			List<String> botpCheckItems = botpVerifyCheck(mainEntity,asstEntity,main,asst);
			items.addAll(botpCheckItems);
		}else {
			List<String> coreCheckItems = coreVerifyCheck(main,asst);
			items.addAll(coreCheckItems);
		}
		return items;
	}
	
	private List<String> coreVerifyCheck(DynamicObject main, DynamicObject asst) {
		List<String> items = new ArrayList<>(16);
		long orgId = asst.getLong("org");
		boolean coreBillVerifyparam;
		String asstEntity = (String)this.getModel().getValue("asstbillentity");
		// The parameter is read for the auxiliary row's organization, from AP parameters for
		// ap_finapbill and from AR parameters otherwise.
		if("ap_finapbill".equals(asstEntity)) {
			coreBillVerifyparam = (Boolean)SystemParameterHelper.getAPAppParameter(orgId,"ap_020");
		}else {
			coreBillVerifyparam = (Boolean)SystemParameterHelper.getARAppParameter(orgId,"ar_014");
		}
		// 校验“物料版本号”
		Long mainVerison = (Long) main.getLong("version");
		Long asstVersion = (Long) asst.getLong("version");
		// 校验"物料辅助属性"
		String mainAuxpty = main.getString("auxpty");
		String asstAuxpty = asst.getString("auxpty");
		// 校验"配置号"
		Long mainConfiguredcode = (Long) main.getLong("configuredcode");
		Long asstConfiguredcode = (Long) asst.getLong("configuredcode");
		// 校验"跟踪号"
		Long mainTracknumber = (Long) main.getLong("tracknumber");
		Long asstTracknumber = (Long) asst.getLong("tracknumber");
		// 校验"核心单据号"
		String mainCoreBillNo = main.getString("corebillno");
		String asstCoreBillNo = asst.getString("corebillno");
		// 校验"核心单据行号"
		int mainCoreEntrySeq = main.getInt("corebillentryseq");
		int asstCoreEntrySeq = asst.getInt("corebillentryseq");
		
		// A disabled parameter adds a message, but the field comparisons below still run and
		// report their own mismatches.
		if(!coreBillVerifyparam) {
			items.add(ResManager.loadKDString("“按核心单据号自动核销”参数未开启。", "VerifyCheckPlugin_11", "fi-arapcommon", new Object[0]));
		}
		// 校验“核心单据号”
		if(mainCoreBillNo==null||mainCoreEntrySeq==0||!mainCoreBillNo.equals(asstCoreBillNo)||mainCoreEntrySeq!=asstCoreEntrySeq) {
			items.add(ResManager.loadKDString("主方和辅方“核心单据号”或“核心单据行号”不一致。", "VerifyCheckPlugin_12", "fi-arapcommon", new Object[0]));
		}
		if(!mainVerison.equals(asstVersion)) {
			items.add(ResManager.loadKDString("主方和辅方“物料版本号”不一致。", "VerifyCheckPlugin_13", "fi-arapcommon", new Object[0]));
		}
		if(!mainAuxpty.equals(asstAuxpty)) {
			items.add(ResManager.loadKDString("主方和辅方“物料辅助属性”不一致。", "VerifyCheckPlugin_14", "fi-arapcommon", new Object[0]));
		}
		if(!mainConfiguredcode.equals(asstConfiguredcode)) {
			items.add(ResManager.loadKDString("主辅方配置号不一致", "VerifyCheckPlugin_15", "fi-arapcommon", new Object[0]));
		}
		if(!mainTracknumber.equals(asstTracknumber)) {
			items.add(ResManager.loadKDString("主辅方跟踪号不一致", "VerifyCheckPlugin_16", "fi-arapcommon", new Object[0]));
		}
		return items;
	}

	private List<String> botpVerifyCheck(String mainEntity, String asstEntity,DynamicObject main, DynamicObject asst) {
		List<String> items = new ArrayList<>(16);
		// botp关联查询
		String entryType = "ap_finapbill".equals(asstEntity) ? "detailentry":"entry";
		String entryIDFields = "ap_finapbill".equals(asstEntity) ? "detailentry.id":"entry.id";
		// Called with one bill id and one entry id, and the mainEntity as the source type; the map
		// is keyed by auxiliary entry id and gives the linked source row id.
		Map<Long, Long> entryRowBotpMap = BOTPHelper.loadSourceRowIdsMap(asstEntity,entryType, new Long[] {asst.getLong("id")},new Long[] {asst.getLong(entryIDFields)}, mainEntity);
		// The check fails when no BOTP source row is found or when it is not the main bill's
		// entry.
		if(entryRowBotpMap.get(asst.getLong(entryIDFields))==null||!entryRowBotpMap.get(asst.getLong(entryIDFields)).equals(main.getLong("billentry.id"))) {
			String relationItem = ResManager.loadKDString("主方和辅方分录没有关联关系，请检查。", "VerifyCheckPlugin_17", "fi-arapcommon", new Object[0]);
			items.add(relationItem);
			return items;
		}

		return items;
	}

	private DynamicObjectCollection getBills(String entity,QFilter filter) {
		// 按单据类型查询所需字段
		if("ap_finapbill".equals(entity)) {
			return QueryServiceHelper.query(entity,"id,asstact,org," +
					"detailentry.id,detailentry.quantity quantity,detailentry.e_materialversion version,detailentry.e_assistantattr auxpty"
					+",detailentry.configuredcode configuredcode,detailentry.tracknumber tracknumber,"
					+"detailentry.corebillno corebillno,detailentry.corebillentryseq corebillentryseq,detailentry.ispresent ispresent",
					new QFilter[] { filter });
		}else if("ar_revcfmbill".equals(entity)) {
			return QueryServiceHelper.query(entity,"id,asstact,org," +
					"entry.id,entry.e_quantity quantity,entry.e_materialversion version,entry.e_assistantattr auxpty" 
					+ ",entry.configuredcode configuredcode,entry.tracknumber tracknumber,"
					+ "entry.e_corebillno corebillno,entry.e_corebillentryseq corebillentryseq,entry.e_ispresent ispresent",
					new QFilter[] { filter });
		}else if("im_saloutbill".equals(entity)) {
			// Sales out bills take the partner from settlecustomer; the last branch takes it from
			// invoicesupplier.
			return QueryServiceHelper.query(entity,"id," +
					"billentry.mversion version,billentry.auxpty auxpty"
					+",billentry.configuredcode configuredcode,billentry.tracknumber tracknumber,billentry.unverifyqty,billentry.id,"
					+"billentry.mainbillnumber corebillno,billentry.mainbillentryseq corebillentryseq,billentry.logisticsbill,"
					+"billentry.ispresent ispresent,billentry.settlecustomer asstact,billentry.entrysettleorg",
					new QFilter[] { filter });
		}else {
			return QueryServiceHelper.query(entity,"id," +
					"billentry.mversion version,billentry.auxpty auxpty"
					+",billentry.configuredcode configuredcode,billentry.tracknumber tracknumber,billentry.unverifyqty,billentry.id,"
					+"billentry.mainbillnumber corebillno,billentry.mainbillentryseq corebillentryseq,billentry.logisticsbill,"
					+"billentry.ispresent ispresent,billentry.invoicesupplier asstact,billentry.entrysettleorg",
					new QFilter[] { filter });
		}
	}
	// 往来户为基础资料时，要转为主数据后再进行比较
	private static Map<Long, Long> buildMapForAsstactIdToMasterId(String asstEntity, DynamicObject main,
			DynamicObject asst) {
		Map<Long, Long> asstactIdToMasterIdMap = new HashMap<>(16);
		// The set removes the duplicate when both rows share a partner id, so the query asks for
		// one id.
		Set<Long> asstactIds = new HashSet<>(2);
		asstactIds.add(main.getLong("asstact"));
		asstactIds.add(asst.getLong("asstact"));
		// The base data type follows the auxiliary entity: suppliers for ap_finapbill and
		// customers otherwise. The main row's partner is looked up in the same type.
		String asstType = "ap_finapbill".equals(asstEntity)?"bd_supplier":"bd_customer";
		String selectField = "id,masterid";
		DynamicObjectCollection asstactCollection= QueryServiceHelper.query(asstType, selectField, 
				new QFilter[] { new QFilter("id", "in", asstactIds) });
		// Maps each found id to its masterid; ids the query does not return get no entry in the
		// map.
		asstactIdToMasterIdMap.putAll(asstactCollection.stream().collect(Collectors.toMap(e->e.getLong("id"), e->e.getLong("masterid"))));
		return asstactIdToMasterIdMap;
	}

}
