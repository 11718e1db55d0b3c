/*
 * Maps a bill entity code to the implementation class that builds the main write-back parameters
 * for that bill, and creates that class by name through TypesContainer. The table is fixed in a
 * static block.
 */
package kd.fi.arapcommon.service.settle.callscmc.build;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;

/**
 * 回写服务工厂（返回某类型的服务实例）
 */
public class CallOrderConParamBuilderFactory {
	
	/** key:单据实体编码; value:实现类类名 **/
	private static Map<String, String> serviceMap = new HashMap<>(8);
	
	static {
		serviceMap.put("ap_finapbill", "kd.fi.arapcommon.service.settle.callscmc.build.FinApCallOrderConParamImpl");
		serviceMap.put("ar_finarbill", "kd.fi.arapcommon.service.settle.callscmc.build.FinArCallOrderConParamImpl");
		serviceMap.put("cas_paybill", "kd.fi.arapcommon.service.settle.callscmc.build.CasPayCallOrderConParamImpl");
		serviceMap.put("cas_recbill", "kd.fi.arapcommon.service.settle.callscmc.build.CasRecCallOrderConParamImpl");
		// Two entity codes share one implementation, so the received bill and the cash receipt
		// bill are built the same way.
		serviceMap.put("ar_receivedbill", "kd.fi.arapcommon.service.settle.callscmc.build.CasRecCallOrderConParamImpl");
	}
	
	/**
	 * 获取某类型服务实例
	 * 
	 * @param entityName 单据实体编码
	 */
	public static ICallOrderConParamBuilder getBuildCallOrderConParamService(String entityName){
		String className = serviceMap.get(entityName);
		// An unregistered entity code fails at once with a localized message naming the code,
		// instead of returning null.
		if (className == null) {
			throw new RuntimeException(String.format(ResManager.loadKDString("“%s”对应的服务实现未找到。",
					"SettleServiceFactory_0",
					"fi-arapcommon",
					new Object[0]),
					entityName));
		}
		return (ICallOrderConParamBuilder) TypesContainer.createInstance(className);
	}
}
