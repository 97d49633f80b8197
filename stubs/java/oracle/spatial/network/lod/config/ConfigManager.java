/*
 * Parses an XML stream into per-network settings keyed by upper-cased network name and replaces
 * the whole map on each load. A lookup falls back to the config with no network attribute, which
 * DOM reads as an empty name.
 */
package oracle.spatial.network.lod.config;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replacement for the network library's configuration manager. It reads LODConfigs.xml:
 * <pre>
 * &lt;LODConfigs&gt;
 *   &lt;config network="NAME" readFromBlob="false"&gt;
 *     &lt;cachingPolicy linkLevel="1" maxNumberOfNodes="20000" residentPartitions="1 2"/&gt;
 *   &lt;/config&gt;
 * &lt;/LODConfigs&gt;
 * </pre>
 * A config without a network attribute is the default for every network that has none of its own.
 */
public class ConfigManager {
    private static final ConfigManager configManager = new ConfigManager();

    private Map<String, LODConfig> configs = new HashMap<>();

    public static ConfigManager getConfigManager() {
        return configManager;
    }

    public void loadConfig(InputStream in) throws Exception {
        Map<String, LODConfig> loaded = new HashMap<>();
        NodeList configList = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                .getDocumentElement().getElementsByTagName("config");
        for (int i = 0; i < configList.getLength(); i++) {
            Element config = (Element) configList.item(i);
            List<CachingPolicy> policies = new ArrayList<>();
            NodeList policyList = config.getElementsByTagName("cachingPolicy");
            for (int j = 0; j < policyList.getLength(); j++) {
                Element policy = (Element) policyList.item(j);
                int linkLevel = Integer.parseInt(policy.getAttribute("linkLevel"));
                while (policies.size() <= linkLevel) {
                    policies.add(null);
                }
                int[] residentPartitions = Arrays.stream(policy.getAttribute("residentPartitions").split("[\\s,]+"))
                        .filter(id -> !id.isEmpty()).mapToInt(Integer::parseInt).toArray();
                policies.set(linkLevel, new CachingPolicy(
                        Integer.parseInt(policy.getAttribute("maxNumberOfNodes")), residentPartitions));
            }
            loaded.put(config.getAttribute("network").toUpperCase(),
                       new LODConfig(Boolean.parseBoolean(config.getAttribute("readFromBlob")), policies));
        }
        this.configs = loaded;
    }

    public LODConfig getConfig(String networkName) {
        LODConfig config = this.configs.get(networkName.toUpperCase());
        return config != null ? config : this.configs.get("");
    }
}
