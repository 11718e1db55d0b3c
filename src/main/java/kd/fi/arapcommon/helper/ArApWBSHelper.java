/*
 * Keeps the project and WBS fields on form entry rows consistent, and checks WBS and project
 * values in imported rows, by querying bd_wbs. queryBdWbs builds optional equality filters and
 * runs the query, then convertArApWBSParam groups the rows by project into ArApWBSParam objects,
 * with their WBS children if asked. A failed query does not throw; it comes back as a single
 * element that carries the error message. The form helpers use this to set the project from a
 * chosen WBS, to limit the WBS picker to the current row's project, and to clear WBS values that
 * are disabled or not audited.
 */
package kd.fi.arapcommon.helper;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.BasedataEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.arapcommon.enums.BillStatusEnum;
import kd.fi.arapcommon.vo.ArApWBSParam;

public class ArApWBSHelper {

	/**
	 * Used both as the JSON key of an imported row in verifyImportWBS and as the model field key
	 * in handleWBSCanUse.
	 */
	private static final String WBS = "wbs";

	private static final String PROJECT = "project";

	private static final Log logger = LogFactory.getLog(ArApWBSHelper.class);

	/**
	 * 项目牵引WBS，需要把WBS清掉
	 * 
	 * @param rowIndex
	 * @param model
	 * @param wbsKey
	 */
	public static void clearWBS(int rowIndex, IDataModel model, String wbsKey) {
		// The write runs between beginInit and endInit, so the model is in init mode rather than
		// taking an ordinary edit; changeProjectByWBS writes the project the same way.
		model.beginInit();
		model.setValue(wbsKey, null, rowIndex);
		model.endInit();
	}

	/**
	 * WBS牵引项目
	 * 
	 * @param newValue
	 * @param rowIndex
	 * @param model
	 */
	public static void changeProjectByWBS(Object newValue, int rowIndex, IDataModel model, String projectKey) {
		// A null value, meaning the WBS was cleared, leaves the project as it is.
		if (newValue != null) {
			DynamicObject wbs = (DynamicObject) newValue;
			String wbsNUmber = wbs.getString("number");
			// Looks up only enabled, audited WBS with this number, and with isReturnWBS false, so
			// each element carries project data without WBS children.
			List<ArApWBSParam> arApWBSParamList = queryBdWbs(null, wbsNUmber, true,
					BillStatusEnum.AUDIT.getValue(), Boolean.FALSE);
			if (arApWBSParamList.isEmpty()) {
				return;
			}
			// Only the first project found is used, and a project id of 0 is never written, so the
			// row's current project stays.
			if (arApWBSParamList.get(0).getProjectId() != 0) {
				model.beginInit();
				model.setValue(projectKey, arApWBSParamList.get(0).getProjectId(), rowIndex);
				model.endInit();
			}
		}
	}

	/**
	 * 过滤WBS，根据项目
	 * 
	 * @param baseDataEdit
	 * @param model
	 * @param entryName
	 */
	public static void filterF7WBS(Object baseDataEdit, IDataModel model, String entryName, String projectKey) {
		if (baseDataEdit instanceof BasedataEdit) {
			BasedataEdit edit = (BasedataEdit) baseDataEdit;
			// The listener runs each time the picker opens, so it reads the project of the row
			// that is current at that moment, not at registration.
			edit.addBeforeF7SelectListener(beforeF7SelectEvent -> {
				int currentRow = model.getEntryCurrentRowIndex(entryName);
				ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
				DynamicObject project = (DynamicObject) model.getValue(projectKey, currentRow);
				// This is null when the row has no project, and the null is passed on to setFilter
				// as it is.
				QFilter qFilter = getF7WBSFilter(project);
				showParameter.getListFilterParameter().setFilter(qFilter);
			});
		}
	}

	/**
	 * 获取F7过滤
	 * 
	 * @param project
	 * @return
	 */
	private static QFilter getF7WBSFilter(DynamicObject project) {
		if (null == project) {
			return null;
		}

		// Finds the enabled, audited WBS under this project number, with their WBS children filled
		// in.
		String projectNumber = project.getString("number");
		// 通过 bd_wbs 查询wbs的数据
		List<ArApWBSParam> arApWBSParamList = queryBdWbs(projectNumber, null, true,
				BillStatusEnum.AUDIT.getValue(), Boolean.TRUE);
		List<Long> wbsIds = arApWBSParamList.parallelStream()
				.flatMap(param -> param.getArApWBSList().parallelStream()).map(ArApWBSParam.ArApWBS::getWbsId)
				.collect(Collectors.toList());
		// For example, a project with WBS ids 11 and 12 gives id in (11, 12); a project with no
		// usable WBS gives an empty id list.
		return new QFilter("id", "in", wbsIds);
	}

	/**
	 * 查询WBS
	 *
	 * @param projectNumber
	 *            项目编码
	 * @param wbsNumber
	 *            wbs编码
	 * @param enable
	 *            wbs是否启用
	 * @param status
	 *            wbs状态
	 * @param isReturnWBS
	 *            是否将返回WBS数据
	 * @return 查询结果
	 */
	public static List<ArApWBSParam> queryBdWbs(String projectNumber, String wbsNumber, Boolean enable,
			String status, Boolean isReturnWBS) {
		// The map passes the success flag, error text and data on to convertArApWBSParam, which
		// turns a failure into one error element.
		Map<String, Object> resultMap = new HashMap<>();
		resultMap.put("success", true);
		resultMap.put("errorMsg", "");
		resultMap.put("data", null);
		try {
			List<QFilter> qFilterList = new ArrayList<>();
			// Each non-empty argument adds one equality filter and null or empty ones are skipped;
			// verifyImportWBS passes null enable and status, so it filters by number only.
			if (!StringUtils.isEmpty(projectNumber)) {
				qFilterList.add(new QFilter("project.number", QCP.equals, projectNumber));
			}
			if (!StringUtils.isEmpty(wbsNumber)) {
				qFilterList.add(new QFilter("number", QCP.equals, wbsNumber));
			}
			if (enable != null) {
				qFilterList.add(new QFilter("enable", QCP.equals, enable));
			}
			if (!StringUtils.isEmpty(status)) {
				qFilterList.add(new QFilter("status", QCP.equals, status));
			}
			DynamicObjectCollection wbsColl = QueryServiceHelper.query("bd_wbs",
					"project.id, project.number, project.name, id, number, name, enable, status",
					qFilterList.toArray(new QFilter[0]));
			resultMap.put("data", wbsColl);
		} catch (Exception e) {
			resultMap.put("success", false);
			logger.error("query bd_wbs service error", e);
			resultMap.put("errorMsg", e.getMessage());
		}
		return convertArApWBSParam(resultMap, projectNumber, isReturnWBS);
	}

	private static List<ArApWBSParam> convertArApWBSParam(Map<String, Object> resultMap, String projectNum,
			Boolean isReturnWBS) {
		List<ArApWBSParam> resultList = new ArrayList<>();
		Boolean isSuccess = (Boolean) resultMap.get("success");
		// On failure the result is one element with the project number and the message;
		// verifyImportWBS spots it by size 1 plus a non-empty errorMsg.
		if (!isSuccess) {
			String errorMsg = (String) resultMap.get("errorMsg");
			resultList.add(new ArApWBSParam(projectNum, errorMsg));
			return resultList;
		}
		DynamicObjectCollection wbsColl = (DynamicObjectCollection) resultMap.get("data");
		if (wbsColl == null || wbsColl.isEmpty()) {
			return resultList;
		}

		// 收集按项目信息的WBS
		Map<Long, ArApWBSParam> arApWBSParamMap = new HashMap<>();
		// The map keeps one ArApWBSParam per project id, and resultList keeps the order in which
		// projects first appear: rows (P1,W1), (P2,W2), (P1,W3) give [P1{W1,W3}, P2{W2}].
		for (DynamicObject wbsDyn : wbsColl) {
			Long projectID = wbsDyn.getLong("project.id");
			String projectNumber = wbsDyn.getString("project.number");
			String projectName = wbsDyn.getString("project.name");
			ArApWBSParam arApWBSParam = arApWBSParamMap.get(projectID);
			if (arApWBSParam == null) {
				arApWBSParam = new ArApWBSParam(projectID, projectNumber, projectName, null);
				arApWBSParamMap.put(projectID, arApWBSParam);
				resultList.add(arApWBSParam);
			}
			// When isReturnWBS is false, only the project entries are built and their WBS lists
			// are not filled.
			if (isReturnWBS) {
				long wbsId = wbsDyn.getLong("id");
				String wbsNumber = wbsDyn.getString("number");
				String wbsName = wbsDyn.getString("name");
				boolean enable = wbsDyn.getBoolean("enable");
				String status = wbsDyn.getString("status");
				ArApWBSParam.ArApWBS wbs = new ArApWBSParam.ArApWBS(wbsId, wbsNumber, wbsName, enable, status);
				arApWBSParam.getArApWBSList().add(wbs);
			}
		}
		return resultList;
	}

	/**
	 * 校验wbs、项目的辅助属性，基于excel导入的校验
	 * 
	 * @param row
	 *            导入的行
	 * @return 错误原因
	 */
	public static String verifyImportWBS(JSONObject row) {
		// A row without a wbs object, or with an empty WBS number, is not checked; null means no
		// error.
		if (row == null || !row.containsKey(WBS) || !(row.get(WBS) instanceof JSONObject)) {
			return null;
		}
		JSONObject wbsJs = (JSONObject) row.get(WBS);
		String wbsNumber = wbsJs.getString("number");
		if (StringUtils.isEmpty(wbsNumber)) {
			return null;
		}
		String projectNumber;
		// With no project object, projectNumber is empty and the project match further down is
		// skipped.
		if (row.containsKey(PROJECT) && row.get(PROJECT) instanceof JSONObject) {
			JSONObject projectJs = (JSONObject) row.get(PROJECT);
			projectNumber = projectJs.getString("number");
		} else {
			projectNumber = "";
		}

		// Enable and status are not part of the query; they are checked in memory below.
		List<ArApWBSParam> arApWBSParamList = queryBdWbs(null, wbsNumber, null, null, true);
		if (arApWBSParamList.size() == 1 && !StringUtils.isEmpty(arApWBSParamList.get(0).getErrorMsg())) {
			return arApWBSParamList.get(0).getErrorMsg();
		}

		// Keeps the WBS that are enabled and audited under any project.
		List<ArApWBSParam.ArApWBS> arApWBSList = arApWBSParamList.parallelStream()
				.flatMap(param -> param.getArApWBSList().parallelStream())
				.filter(arApWBS -> arApWBS.isEnable()
						&& BillStatusEnum.AUDIT.getValue().equals(arApWBS.getStatus()))
				.collect(Collectors.toList());

		if (arApWBSList.isEmpty()) {
			return String.format(
					ResManager.loadKDString("找不到可用的WBS.WBS编码=%s的WBS。", "ArApWBSHelper_0", "fi-arapcommon"),
					wbsNumber);
		}
		// With no project given, any usable WBS with this number passes.
		if (StringUtils.isEmpty(projectNumber)) {
			return null;
		}
		// Needs a WBS with this number under the row's project number; for example, WBS W1 found
		// only under P1 with row project P2 gives the ArApWBSHelper_1 message.
		List<ArApWBSParam.ArApWBS> mappingResultWbsList = arApWBSParamList.parallelStream()
				.filter(arApWBSParam -> projectNumber.equals(arApWBSParam.getProjectNumber()))
				.flatMap(arApWBSParam -> arApWBSParam.getArApWBSList().parallelStream())
				.filter(arApWBS -> wbsNumber.equals(arApWBS.getWbsNumber())).collect(Collectors.toList());

		if (mappingResultWbsList.isEmpty()) {
			return String.format(ResManager.loadKDString("WBS.WBS编码%1s与项目.项目编码%2s无对应关系。",
					"ArApWBSHelper_1", "fi-arapcommon"), wbsNumber, projectNumber);
		}

		return null;
	}

	/**
	 * 过滤出可用的wbs 不可用的清掉
	 * 
	 * @param model
	 * @param entryName
	 */
	public static void handleWBSCanUse(IDataModel model, String entryName) {
		// The entry name gives only the row count; the value is always read from the field key
		// "wbs".
		if (model == null || StringUtils.isEmpty(entryName)) {
			return;
		}
		int entryRowCount = model.getEntryRowCount(entryName);
		for (int i = 0; i < entryRowCount; i++) {
			Object wbs = model.getValue(WBS, i);
			if (wbs instanceof DynamicObject) {
				DynamicObject wbsObj = (DynamicObject) wbs;
				boolean enable = wbsObj.getBoolean("enable");
				String status = wbsObj.getString("status");
				// 过滤出可用的wbs 不可用的清掉
				if (!enable || !BillStatusEnum.AUDIT.getValue().equals(status)) {
					// Cells that hold no DynamicObject, such as empty ones, are left alone; unlike
					// clearWBS, this write is not wrapped in beginInit/endInit.
					model.setValue(WBS, null, i);
				}
			}
		}
	}
}
