/*
 * Holds the Solr connection settings that Disconf fills from solr.properties, as one Spring
 * singleton. Each annotated getter binds one property key to its field. SolrServer reads these
 * values whenever it builds its HTTP or cloud client, and SolrServerUpdateCallback is registered
 * for changes to this class. The setters assign without checks, so zero or null values pass
 * straight through to the clients.
 */
package com.talvavan.solr.basic;

import com.baidu.disconf.client.common.annotations.DisconfFile;
import com.baidu.disconf.client.common.annotations.DisconfFileItem;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Singleton scope gives every injecting bean the same instance, so values written on a reload are
 * seen by all holders at once.
 */
@Service
@Scope("singleton")
@DisconfFile(filename = "solr.properties")
public class SolrConfig {

    /** 服务URL*/
    private String baseUrl;

    /** 集群URL*/
    private String zkUrl;

    /** 客户端超时*/
    private int clientTimeout;

    /** 连接超时*/
    private int connectionTimeout;

    /** SO超时*/
    private int soTimeout;

    /** 最大连接数*/
    private int maxConnections;

    /** 每台host最大连接数*/
    private int maxConnectionsPerHost;

    /** collection名称*/
    private String collectionName;

    /** 敏感词collection名称*/
    private String sensitiveWordsCore;

    /**
     * SolrServer appends the core name directly to this value: a baseUrl ending in /solr/ with
     * core c1 yields a client URL ending in /solr/c1.
     */
    @DisconfFileItem(name = "solr.baseUrl", associateField = "baseUrl")
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * ZooKeeper connection string, read in the shown code only by generateClient when it builds
     * the cloud client.
     */
    @DisconfFileItem(name = "solr.zkUrl", associateField = "zkUrl")
    public String getZkUrl() {
        return zkUrl;
    }

    public void setZkUrl(String zkUrl) {
        this.zkUrl = zkUrl;
    }

    /**
     * Applied only as the cloud client's ZooKeeper client timeout; the HTTP client does not use
     * it.
     */
    @DisconfFileItem(name = "solr.clientTimeout", associateField = "clientTimeout")
    public int getClientTimeout() {
        return clientTimeout;
    }

    /**
     * Shared by both clients: it is the cloud client's ZooKeeper connect timeout and the HTTP
     * client's connection timeout.
     */
    @DisconfFileItem(name = "solr.connectionTimeout", associateField = "connectionTimeout")
    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    @DisconfFileItem(name = "solr.collectionName", associateField = "collectionName")
    public String getCollectionName() {
        return collectionName;
    }

    @DisconfFileItem(name = "solr.sensitiveWordsCore", associateField = "sensitiveWordsCore")
    public String getSensitiveWordsCore() {
        return sensitiveWordsCore;
    }

    public void setSensitiveWordsCore(String sensitiveWordsCore) {
        this.sensitiveWordsCore = sensitiveWordsCore;
    }

    /**
     * Socket read timeout, applied to the HTTP client only.
     */
    @DisconfFileItem(name = "solr.soTimeout", associateField = "soTimeout")
    public int getSoTimeout() {
        return soTimeout;
    }

    /**
     * This cap and the per-host cap below are applied to the HTTP client only, not to the cloud
     * client.
     */
    @DisconfFileItem(name = "solr.maxConnections", associateField = "maxConnections")
    public int getMaxConnections() {
        return maxConnections;
    }

    @DisconfFileItem(name = "solr.maxConnectionsPerHost", associateField = "maxConnectionsPerHost")
    public int getMaxConnectionsPerHost() {
        return maxConnectionsPerHost;
    }

    public void setClientTimeout(int clientTimeout) {
        this.clientTimeout = clientTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public void setSoTimeout(int soTimeout) {
        this.soTimeout = soTimeout;
    }

    public void setMaxConnections(int maxConnections) {
        this.maxConnections = maxConnections;
    }

    public void setMaxConnectionsPerHost(int maxConnectionsPerHost) {
        this.maxConnectionsPerHost = maxConnectionsPerHost;
    }

    /**
     * Leaves out sensitiveWordsCore. SolrServer logs this text at debug level on start-up and on
     * each reload.
     */
    @Override
    public String toString() {
        return "SolrConfig{" +
                "baseUrl='" + baseUrl + '\'' +
                ", zkUrl='" + zkUrl + '\'' +
                ", clientTimeout=" + clientTimeout +
                ", connectionTimeout=" + connectionTimeout +
                ", soTimeout=" + soTimeout +
                ", maxConnections=" + maxConnections +
                ", maxConnectionsPerHost=" + maxConnectionsPerHost +
                ", collectionName='" + collectionName + '\'' +
                '}';
    }
}
