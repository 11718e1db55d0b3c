/*
 * Creates an IBillCheck by reflection from a class name, calling that class's public (String,
 * IDataModel) constructor with the entity key and data model.
 */
package kd.fi.arapcommon.service.check;

import java.lang.reflect.Constructor;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class BillCheckFactory {
	private static final Log logger = LogFactory.getLog(BillCheckFactory.class);

	public static IBillCheck getService( String plugin, String entityKey, IDataModel model) {
		IBillCheck iCheck = null;
		try {
			Class<?> clazz = Class.forName(plugin);
			// The plugin class must declare a public constructor taking exactly (String,
			// IDataModel); if it lacks one, NoSuchMethodException leads to the "implementation not
			// found" error.
			Constructor<?> constructor = clazz.getConstructor(String.class,IDataModel.class);
			iCheck = (IBillCheck) constructor.newInstance(entityKey,model);
			return iCheck;

		} catch (ClassNotFoundException | NoSuchMethodException | SecurityException e) {
			// The error code is empty, and the message inserts the plugin name into "%s".
			throw new KDBizException(e, new ErrorCode("", ResManager.loadKDString("%s对应的实现类未找到。",
					"GlImportFactory_0", "fi-arapcommon", new Object[] { plugin })));
		} catch (Exception e) {
			// Anything else, such as a constructor that throws, an abstract class, or a class that
			// is not an IBillCheck (ClassCastException), becomes a generic system error.
			throw new KDBizException(e, BosErrorCode.systemError);
		}
	}
}
