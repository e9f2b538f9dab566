/*
 * Maps a VMManagerToolConfigBean to a JSON4J object and back. The bean's key constants are used
 * for tool-level settings, and literal keys are used for each VM manager entry. beanToJSONObject
 * writes every tool setting that has a key, then an array of manager objects built by
 * vmManagerConfigBeanToJSONObject. jsonObjectToVMManagerToolConfigBean is the parsing path: it
 * range-checks integers and reads booleans through helpers inherited from AbstractJSONConverter,
 * fills defaults for optional keys, and decodes each manager entry through
 * jsonObjectToVMManagerConfigBean. Manager type and protocol travel as numeric codes, written with
 * getNum and read back with findByNum.
 */
package com.ibm.ilmt.core.datacollector.dto.config;

import com.ibm.ilmt.common.util.rest.AbstractJSONConverter;
import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class VMmanagerToolConfigJSONConverter extends AbstractJSONConverter<VMManagerToolConfigBean> {

    @Override
    public JSONObject beanToJSONObject(VMManagerToolConfigBean config){
        JSONObject object;
        object = new JSONObject();

        // Values are written without range checks; only the parse path applies bounds.
        object.put(VMManagerToolConfigBean.THREAD_POOL_SIZE, config.getThreadPoolSize());
        object.put(VMManagerToolConfigBean.CONNECTION_TIMEOUT, config.getConnectionTimeOut());
        object.put(VMManagerToolConfigBean.POOLING_INTERVAL, config.getPoolingTimeInterval());
        object.put(VMManagerToolConfigBean.UUID_FILTERING_ENABLED, config.isUuidFilteringEnabled());
        object.put(VMManagerToolConfigBean.TRANSFER_PERIOD, config.getTransferPeriod());
        object.put(VMManagerToolConfigBean.MAX_SUBSEQUENT_LOGIN_FAILURES, config.getMaxSubsequentLoginFailures());
        object.put(VMManagerToolConfigBean.CHECK_UNIQUENESS_ENABLED, config.isCheckUniquenessEnabled());
        object.put(VMManagerToolConfigBean.COLLECTING_HOSTNAMES, config.isCollectingHostnamesEnabled());
        object.put(VMManagerToolConfigBean.COLLECTING_HOST_SERIALS, config.isCollectingHostSerialsEnabled());
        object.put(VMManagerToolConfigBean.TRUST_ALL_CERTIFICATES, config.isTrustAllCertificates());
        object.put(VMManagerToolConfigBean.TRANSFER_CREDENTAILS, config.isTransferCredentials());
        object.put(VMManagerToolConfigBean.SLM_TAGS_ENABLED, config.isSlmTagsEnabled());
        object.put(VMManagerToolConfigBean.SLM_TAGS_FILE_SIZE_LIMIT, config.getSlmTagsFileSizeLimit());
        object.put(VMManagerToolConfigBean.SLM_TAGS_FILES_PER_SOFTWARE, config.getSlmTagsFilesPerSoftware());
        object.put(VMManagerToolConfigBean.FIX_PARAMETERS_ENABLED, config.isFixParametersEnabled());
        object.put(VMManagerToolConfigBean.HTTP_CONNECTION_ALLOWED, config.isHttpConnectionAllowed());

        // The array is always written, so a null manager list on the bean becomes an empty array
        // rather than a missing key.
        JSONArray jsonArray = new JSONArray();

        if (config.getVmManagers() != null) {
            for (VMManagerConfigBean b : config.getVmManagers()) {
                jsonArray.add(vmManagerConfigBeanToJSONObject(b));
            }
        }

        object.put(VMManagerToolConfigBean.VM_MANAGERS_LIST, jsonArray);
        return object;
    }

    /**
     * These keys must match those read in jsonObjectToVMManagerConfigBean. The password is written
     * as held in the bean, and a null manager type or protocol throws NullPointerException at
     * getNum.
     */
    private Object vmManagerConfigBeanToJSONObject(VMManagerConfigBean bean) {
        JSONObject object = new JSONObject();
        object.put("id", bean.getId());
        object.put("url", bean.getUrl());
        object.put("type", bean.getManagerType().getNum());
        object.put("login", bean.getLogin());
        object.put("password", bean.getPassword());
        object.put("share_credentials", bean.isClusterInfoWithSharedCredentials());
        object.put("protocol", bean.getProtocol().getNum());
        return object;
    }

    @Override
    public VMManagerToolConfigBean jsonObjectToBean(JSONObject object) {
        return null;
    }

    public VMManagerToolConfigBean jsonObjectToVMManagerToolConfigBean(JSONObject o) throws ParseException {
        VMManagerToolConfigBean config = new VMManagerToolConfigBean();
        // The first seven settings are read with no presence check, unlike the later keys, which
        // fall back to defaults when missing. Each integer's minimum and maximum are passed to the
        // helper, for example 1 and 50 for the thread pool size.
        config.setThreadPoolSize(getAndCheckIntegerFromObject(o, VMManagerToolConfigBean.THREAD_POOL_SIZE, 1, 50));
        config.setConnectionTimeOut(getAndCheckIntegerFromObject(o, VMManagerToolConfigBean.CONNECTION_TIMEOUT, 10, 3600));
        config.setPoolingTimeInterval(getAndCheckIntegerFromObject(o, VMManagerToolConfigBean.POOLING_INTERVAL, 30, 10080)); // 7days = 7*24*60min = 10080min
        config.setUuidFilteringEnabled(getAndCheckBooleanFromObject(o, VMManagerToolConfigBean.UUID_FILTERING_ENABLED));
        config.setTransferPeriod(getAndCheckIntegerFromObject(o, VMManagerToolConfigBean.TRANSFER_PERIOD, 0, 10080)); // 7days = 7*24*60min = 10080min
        config.setMaxSubsequentLoginFailures(getAndCheckIntegerFromObject(o, VMManagerToolConfigBean.MAX_SUBSEQUENT_LOGIN_FAILURES, 0, 100));
        config.setCheckUniquenessEnabled(getAndCheckBooleanFromObject(o, VMManagerToolConfigBean.CHECK_UNIQUENESS_ENABLED));
        // o.get returns null both for an absent key and for an explicit JSON null, so either case
        // takes the default in the else branch.
        if (o.get(VMManagerToolConfigBean.COLLECTING_HOSTNAMES) != null) {
            config.setCollectingHostnamesEnabled(getAndCheckBooleanFromObject(o, VMManagerToolConfigBean.COLLECTING_HOSTNAMES));
        } else {
            config.setCollectingHostnamesEnabled(false);
        }
        if (o.get(VMManagerToolConfigBean.COLLECTING_HOST_SERIALS) != null) {
            config.setCollectingHostSerialsEnabled(getAndCheckBooleanFromObject(o, VMManagerToolConfigBean.COLLECTING_HOST_SERIALS));
        } else {
            config.setCollectingHostSerialsEnabled(false);
        }
        if (o.get(VMManagerToolConfigBean.TRUST_ALL_CERTIFICATES) != null) {
            config.setTrustAllCertificates(getAndCheckBooleanFromObject(o, VMManagerToolConfigBean.TRUST_ALL_CERTIFICATES));
        } else {
            config.setTrustAllCertificates(true);
        }
        if (o.get(VMManagerToolConfigBean.TRANSFER_CREDENTAILS) != null) {
            config.setTransferCredentials(getAndCheckBooleanFromObject(o, VMManagerToolConfigBean.TRANSFER_CREDENTAILS));
        } else {
        	config.setTransferCredentials(true);
        }
        // A missing key disables SLM tags, although a freshly constructed bean starts with them
        // enabled.
        if (o.get(VMManagerToolConfigBean.SLM_TAGS_ENABLED) != null) {
        	config.setSlmTagsEnabled(getAndCheckBooleanFromObject(o, VMManagerToolConfigBean.SLM_TAGS_ENABLED));
        } else {
        	config.setSlmTagsEnabled(false);
        }
        if (o.get(VMManagerToolConfigBean.SLM_TAGS_FILE_SIZE_LIMIT) != null) {
        	// The limit must lie between 10240 and 1048576, and it defaults to the lower bound,
        	// 10240, when absent.
        	config.setSlmTagsFileSizeLimit(getAndCheckIntegerFromObject(o, VMManagerToolConfigBean.SLM_TAGS_FILE_SIZE_LIMIT, 10240, 1048576));
        } else {
        	config.setSlmTagsFileSizeLimit(10240);
        }
        // Files per software range from 1 to 100, with a default of 10 when absent.
        if (o.get(VMManagerToolConfigBean.SLM_TAGS_FILES_PER_SOFTWARE) != null) {
        	config.setSlmTagsFilesPerSoftware(getAndCheckIntegerFromObject(o, VMManagerToolConfigBean.SLM_TAGS_FILES_PER_SOFTWARE, 1, 100));
        } else {
        	config.setSlmTagsFilesPerSoftware(10);
        }
        if (o.get(VMManagerToolConfigBean.FIX_PARAMETERS_ENABLED) != null) {
        	config.setFixParametersEnabled(getAndCheckBooleanFromObject(o, VMManagerToolConfigBean.FIX_PARAMETERS_ENABLED));
        } else {
        	config.setFixParametersEnabled(true);
        }
        if (o.get(VMManagerToolConfigBean.HTTP_CONNECTION_ALLOWED) != null) {
        	config.setHttpConnectionAllowed(getAndCheckBooleanFromObject(o, VMManagerToolConfigBean.HTTP_CONNECTION_ALLOWED));
        } else {
        	config.setHttpConnectionAllowed(true);
        }
        // A missing key, or a value that is not a JSON array, leaves the list empty, so the parsed
        // bean never holds a null manager list.
        Object vmListObject = o.get(VMManagerToolConfigBean.VM_MANAGERS_LIST);
        List<VMManagerConfigBean> list = new ArrayList<VMManagerConfigBean>();
        if(vmListObject != null && vmListObject instanceof JSONArray) {
            JSONArray ja = (JSONArray) vmListObject;
            // Each element is cast to JSONObject, and any other element type throws
            // ClassCastException.
            for(Object oo:ja){
                 list.add(jsonObjectToVMManagerConfigBean((JSONObject) oo));
            }
        }
        config.setVmManagers(list);
        return config;
    }

    /**
     * Builds one manager entry from the literal keys written by vmManagerConfigBeanToJSONObject.
     */
    private VMManagerConfigBean jsonObjectToVMManagerConfigBean(JSONObject o) throws ParseException {
        VMManagerConfigBean bean = new VMManagerConfigBean();
        // The id must be at least 0, and null is passed as the maximum.
        bean.setId(getAndCheckLongFromObject(o, "id", 0L, null));
        bean.setUrl(getAndCheckStringFromObject(o, "url"));
        // type and protocol are read with getIntegerFromObject rather than a getAndCheck helper,
        // then turned into enum constants by findByNum.
        bean.setManagerType(VMManagerConstants.VMManagerType.findByNum(getIntegerFromObject(o.get("type"))));
        bean.setLogin(getAndCheckStringFromObject(o, "login"));
        bean.setPassword(getAndCheckStringFromObject(o, "password"));
        bean.setClusterInfoWithSharedCredentials(getAndCheckBooleanFromObject(o, "share_credentials"));
        bean.setProtocol(VMManagerConstants.VMManagerCommunicationInterface.findByNum(getIntegerFromObject(o.get("protocol"))));
        return bean;
    }
}
