/*
 * Builds per-thread trees of CostItem timing entries when the auditparam setting equals "open",
 * ignoring case. audit starts an entry and nests it under whatever entry the current thread holds.
 * auditSubBegin and auditSubEnd bracket a named child of a given parent, record its elapsed
 * milliseconds and restore the parent as current. presistent hands an entry to the FI ARAP audit
 * thread pool along with the request context and clears the thread's entry. When auditing is off,
 * entries come back without timing and the thread state is untouched.
 */
package kd.fi.arapcommon.service.audit;

import kd.bos.context.RequestContext;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.util.StringUtils;
import kd.fi.arapcommon.util.StdConfig;

public class Audit {

	public final static String AUDIT_PARAM = "open";

	/**
	 * Holds the innermost open entry for the current thread; presistent removes it.
	 */
	private static ThreadLocal<CostItem> CURRENT_AUIDTABLE = new ThreadLocal<>();


	/**
	 * 初始化
	 */
	public static CostItem audit(String name) {
		CostItem costItem = new CostItem(name);
		costItem.setAuditOpen(auditIsOpen());
		// 审计未开启
		if(!costItem.isAuditOpen()) {
			return costItem;
		}
		CostItem currentAuditable= CURRENT_AUIDTABLE.get();
		if(currentAuditable!=null) {
			costItem.setParent(currentAuditable);
			currentAuditable.addSubItem(costItem);
		}
		costItem.setBeginTime(System.currentTimeMillis());
		CURRENT_AUIDTABLE.set(costItem);
		return costItem;
	}

	/**
	 * 发起子的计时
	 */
	public static void auditSubBegin(CostItem parent,String name) {
		//父审计为空或者子节点为空
		if(parent== null || StringUtils.isEmpty(name)) {
			return;
		}
		
		CostItem costItem = new CostItem(name);
		costItem.setAuditOpen(parent.isAuditOpen());
		// 审计未开启
		if(!costItem.isAuditOpen()) {
			return;
		}
		
		costItem.setParent(parent);
		parent.addSubItem(costItem);
		costItem.setBeginTime(System.currentTimeMillis());
		CURRENT_AUIDTABLE.set(costItem);
		
	}
	
	/**
	 * 子计时结束
	 */
	public static void auditSubEnd(CostItem parent,String name) {
		if(parent== null||StringUtils.isEmpty(name)) {
			return;
		}
		if(!parent.isAuditOpen()) {
			return;
		}
		CostItem currentAuditTable = CURRENT_AUIDTABLE.get();
		// Timing is recorded only if the thread's current entry has the same name as the one
		// given, so begin and end names must match and child brackets must not interleave.
		if(currentAuditTable==null || !name.equals(currentAuditTable.getNumber())) {
			return;
		}
		currentAuditTable.setEndTime(System.currentTimeMillis());
		// Example: a begin time of 1000 ms and an end time of 1250 ms give a cost of 250.
		currentAuditTable.setCostTime(currentAuditTable.getEndTime() - currentAuditTable.getBeginTime());
		 set(parent);
		 return;
	}

	public static void get() {
		CURRENT_AUIDTABLE.get();
	}

	public static void set(CostItem value) {
		CURRENT_AUIDTABLE.set(value);
	}

	public static void presistent(CostItem value) {
		ThreadService.execute(new Runnable() {
			@Override
			public void run() {
				new CostItemPresistentTask(value);
			}
		}, TaskType.FI_ARAP_AUDIT_POOL_TASK, RequestContext.get());
		CURRENT_AUIDTABLE.remove();

	}

	public static boolean auditIsOpen() {
		String auditParam = StdConfig.get("auditparam");
		return AUDIT_PARAM.equalsIgnoreCase(auditParam);
	}
}
