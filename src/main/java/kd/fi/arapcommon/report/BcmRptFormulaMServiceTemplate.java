/*
 * Base class for formula services. executeFormula wraps the call's parameters in a BcmFormula,
 * runs the executor the subclass picks for the formula name, and returns the collected results as
 * JSON. getFormulaDef reads the definition and catalog JSON files a subclass names from the
 * classpath and returns both texts in one JSON object. Subclasses supply the executor lookup and
 * the two file names.
 */
package kd.fi.arapcommon.report;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.arapcommon.util.StringUtils;

import org.apache.commons.io.IOUtils;

/**
 * BCM 取数公式MService模版类
 * 
 *
 */
public abstract class BcmRptFormulaMServiceTemplate {

    private Log logger = LogFactory.getLog(BcmRptFormulaMServiceTemplate.class);

    /**
     * 执行公式取数方案
     */
    public String executeFormula(String formulaName, String paramJson) {

        logger.info("formulaName" + formulaName + ",paramJson=" + paramJson);
            BcmFormula bcmFormula = new BcmFormula(formulaName, paramJson, getFormulaJsonFileName());
            BcmFormulaExecutor formulaExecutor = getFormulaExecutor(formulaName);
            formulaExecutor.execute(bcmFormula);
            // The output is the results map keyed by formula ID, each entry holding v and, for
            // most result kinds, type.
            String result = SerializationUtils.toJsonString(bcmFormula.getResults());
            logger.info(result);
            return result;
    }

    /**
     * Returns the executor for a formula name. executeFormula calls execute on it directly, so it
     * must not return null.
     */
    protected abstract BcmFormulaExecutor getFormulaExecutor(String formulaName);

    protected abstract String getFormulaJsonFileName();
    
    protected abstract String getFormulaCatalogJsonFileName();

    public String getFormulaDef() throws IOException {
        try {
            InputStream formula_def_list = null;
            InputStream formula_catalog_list = null;
            String formulaJsonFileName =getFormulaJsonFileName();
            String formulaCatalogJsonFileName =getFormulaCatalogJsonFileName();
            Class<? extends BcmRptFormulaMServiceTemplate> clazz = getClass();
            String formula_def, formula_catalog;
            try {
                // Resources are decoded with the JVM default charset.
                Charset charset = Charset.defaultCharset();
                String prefixPath="apreportformula/";
                // Files starting with ar_ are read from arreportformula, and all others from
                // apreportformula; e.g. ar_def.json resolves to
                // /resources/arreportformula/ar_def.json.
                if (formulaJsonFileName.startsWith("ar_")) {
                    prefixPath="arreportformula/";
                }
                formula_def_list = clazz.getResourceAsStream("/resources/"+prefixPath+formulaJsonFileName);
                formula_def = IOUtils.toString(formula_def_list, charset);
                formula_catalog_list = clazz.getResourceAsStream("/resources/"+prefixPath+formulaCatalogJsonFileName);
                formula_catalog = IOUtils.toString(formula_catalog_list, charset);
            } finally {
                if (formula_def_list != null) {
                    try {
                        formula_def_list.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
                if (formula_catalog_list != null) {
                    try {
                        formula_catalog_list.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            Map<String, String> configMap = new HashMap<>();
            // If either text is empty, the call stops with a RuntimeException.
            if (!StringUtils.isNotEmpty(formula_def)||!StringUtils.isNotEmpty(formula_catalog) ) {
                throw new RuntimeException("formula config is empty");
            }
            configMap.put("formula_catalog_list", formula_catalog);
            configMap.put("formula_def_list", formula_def);
            return SerializationUtils.toJsonString(configMap);
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }
    }

}
