package com.ibm.license.mgmt.vmmanager;

import com.ibm.ilmt.core.util.vmmanager.VMManagerConstants.VMManagerType;
import com.ibm.license.mgmt.util.exceptions.SlmException;
import com.ibm.license.mgmt.util.logging.LT;

import java.net.MalformedURLException;
import java.net.URL;

public class VmManagerUrlConverter {

    private static final String CLASS_NAME = VmManagerUrlConverter.class.getName();

    /**
     * A null url throws NullPointerException at trim; a result that java.net.URL rejects raises
     * SlmException.
     */
    public String transform(final String url, final VMManagerType type) throws SlmException {
        LT.debug(CLASS_NAME, "transform", "Transforming URL: " + url);
        String transformedUrl = url.trim();
        transformedUrl = correctTransferProtocolIfNeeded(transformedUrl);
        transformedUrl = correctSuffixIfNeeded(type, transformedUrl);
        transformedUrl = correctPortIfNeeded(type, transformedUrl);
        LT.debug(CLASS_NAME, "transform", "URL transformed to: " + transformedUrl);
        validateUrl(transformedUrl);
        return transformedUrl;
    }

    /**
     * Same steps for the LMT server, with the fixed path restin/upload and the default port 9081.
     */
    public String transformLmtUrl(final String url) throws SlmException {
        LT.debug(CLASS_NAME, "transformLmtUrl", "Transforming URL: " + url);
        String transformedUrl = url.trim();
        transformedUrl = correctTransferProtocolIfNeeded(transformedUrl);
        transformedUrl = correctLMTSuffixIfNeeded(transformedUrl);
        transformedUrl = correctLMTPortIfNeeded(transformedUrl);
        LT.debug(CLASS_NAME, "transformLmtUrl", "URL transformed to: " + transformedUrl);
        validateUrl(transformedUrl);
        return transformedUrl;
    }
    private String correctTransferProtocolIfNeeded(String url) {
        return (!url.matches("^https?://.*")) ? correctTransferProtocol(url) : url;
    }

    private String correctTransferProtocol(String url) {
        return "https://" + removeTransferProtocolFromUrl(url);
    }

    private String removeTransferProtocolFromUrl(String url) {
        return url.replaceAll("^[^:/]*://", "");
    }

    private String correctSuffixIfNeeded(final VMManagerType type, String url) {
        return correctSuffixIfNeeded(url, getSuffixForVMType(type));
    }
    private String correctLMTSuffixIfNeeded(String url) {
        return correctSuffixIfNeeded(url, "restin/upload");
    }

    private String correctSuffixIfNeeded(String url, String suffix) {
        return (!url.matches("https?://.+/.+")) ? correctSuffix(url, suffix) : url;
    }

    private String correctSuffix(String url, String base) {
        if (!url.endsWith("/")) {
            url += "/";
        }
        return url + base;
    }

    private String getSuffixForVMType(VMManagerType type) {
        String suffix = "";
        if (type == VMManagerType.VMWARE_V_SPHERE) {
            suffix = "sdk";
        } else if (type == VMManagerType.MICROSOFT_HYPER_V) {
            suffix = "wsman";
        } else if (type == VMManagerType.KVM_RHEV_M) {
            suffix = "ovirt-engine/api";
        } else if (type == VMManagerType.ORACLE_VM) {
        	suffix = "ovm/core/wsapi/rest";
        } else if (type == VMManagerType.NUTANIX) {
        	suffix = "PrismGateway/services/rest/v2.0";
        }
        return suffix;
    }

    private String correctPortIfNeeded(VMManagerType type, String url) {
        try {
            // getPort returns -1 when no port is written, and a URL that fails to parse also gets
            // the default treatment.
            if (new URL(url).getPort() == -1) {
                url = setDefaultPort(type, url);
            }
        } catch (MalformedURLException e) {
            url = setDefaultPort(type, url);
        }
        return url;
    }
    
    private String correctLMTPortIfNeeded(String url) {
        try {
            if (new URL(url).getPort() == -1) {
                url = setPort(url,"9081");
            }
        } catch (MalformedURLException e) {
        	url = setPort(url,"9081");
        }
        return url;
    }

    private String setDefaultPort(final VMManagerType type, final String url) {
        if (type == VMManagerType.KVM_RHEV_M) {
            return setKVMDefaultPort(url);
        }
        if (type == VMManagerType.ORACLE_VM) {
        	return setPort(url, "7002");
        }
        if (type == VMManagerType.NUTANIX) {
        	return setPort(url, "9440");
        }
        // VMware, Hyper-V and any other type not listed end up with no explicit port.
        return removePortFromUrl(url);
    }

    private String setKVMDefaultPort(String url) {
        String result = url;
        if (url.matches("https://.+/.*")) {
            result = setPort(url, "443");
        } else if (result.matches("http://.+/.*")) {
            result = setPort(url, "80");
        }
        return result;
    }

    private String removePortFromUrl(String url) {
        return setPort(url, "");
    }

    private String setPort(String url, String newPort) {
        if (!newPort.isEmpty() && !newPort.startsWith(":")) {
            newPort = ":" + newPort;
        }
        int slashPosition = firstSlashAfterProtocol(url);
        int colonPosition = firstColonAfterProtocol(url);
        int endOfHostPosition = (colonPosition == -1 || colonPosition >= slashPosition) ? slashPosition : colonPosition;
        String protocolAndHost = url.substring(0, endOfHostPosition);
        String path = url.substring(slashPosition);
        return protocolAndHost + newPort + path;
    }

    private int firstSlashAfterProtocol(String url) {
        return firstCharacterAfterProtocol(url, "/");
    }

    private int firstColonAfterProtocol(String url) {
        return firstCharacterAfterProtocol(url, ":");
    }

    private int firstCharacterAfterProtocol(String url, String character) {
        // Strips the scheme and the run of characters before the first occurrence of the given
        // character, so the removed length equals that character's index. If the character is
        // absent it returns the string length rather than -1, and with no scheme it returns 0.
        return url.length() - url.replaceAll("^[^:/]*://[^" + character + "]*", "").length();
    }

    /**
     * Validates URL
     * @param transformedUrl
     * @throws SlmException with CODIF8197E if url is Malformed
     */
    private void validateUrl(String transformedUrl) throws SlmException {
        try {
            new URL(transformedUrl);
        } catch (MalformedURLException e) {
            // The log names transform even when the call came from transformLmtUrl.
            LT.error(CLASS_NAME, "transform", String.format("Incorrect URL passed: %s", transformedUrl));
            throw new SlmException("CODIF8197E", e);
        }
    }
}
