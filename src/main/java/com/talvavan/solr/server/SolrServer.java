/*
 * Owns two Solr clients built from SolrConfig, a single-core HTTP client and a ZooKeeper-backed
 * cloud client, each kept in one field. Each build method stores a new client for the given core
 * in its field and returns it, so the latest call decides what later getter calls see. Build
 * errors are logged, not thrown; the method then returns the field as it stands, which is the
 * earlier client if construction itself failed. At shutdown Spring calls destroy, which closes
 * both clients; afterPropertiesSet and changeSolr only log the current config.
 */
package com.talvavan.solr.server;

import com.talvavan.solr.basic.SolrConfig;

import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SolrServer implements InitializingBean, DisposableBean {

    //日志
    protected static final Logger LOGGER = LoggerFactory.getLogger(SolrServer.class);

    @Autowired
    private SolrConfig solrConfig;

    private HttpSolrClient httpSolrServer;

    private CloudSolrClient cloudSolrClient;

    /**
     * Unlike destroyServer and destroyClient, this lets a close failure propagate, and a failure
     * closing the HTTP client means the cloud client is not closed.
     */
    @Override
    public void destroy() throws Exception {
        if (null != this.httpSolrServer) {
            this.httpSolrServer.close();
        }
        if (null != cloudSolrClient) {
            this.cloudSolrClient.close();
        }
    }

    /**
     * The field is not cleared, so getHttpSolrServer keeps returning the closed client until
     * initHttpSolrServer runs again.
     */
    public void destroyServer() {
        try {
            if (null != this.httpSolrServer) {
                this.httpSolrServer.close();
            }
        } catch (Exception e) {
            LOGGER.error("solr 异常--销毁服务异常：" + e.getMessage(), e);
        }
    }

    public void destroyClient() {
        try {
            if (null != cloudSolrClient) {
                this.cloudSolrClient.close();
            }
        } catch (Exception e) {
            LOGGER.error("solr 异常--销毁客户端异常：" + e.getMessage(), e);
        }
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        LOGGER.debug("afterPropertiesSet  :  " + solrConfig.toString());
    }

    public void changeSolr() {
        LOGGER.debug("changeSolr  :  " + solrConfig.toString());
    }

    /**
     * 生成SolrCloud客户端,连接Zookeeper
     */
    public CloudSolrClient generateClient(String coreName) {
        try {
            this.cloudSolrClient = new CloudSolrClient(solrConfig.getZkUrl());
            cloudSolrClient.setZkClientTimeout(solrConfig.getClientTimeout());
            cloudSolrClient.setZkConnectTimeout(solrConfig.getConnectionTimeout());
            cloudSolrClient.setDefaultCollection(coreName);
        } catch (Exception e) {
            LOGGER.error("solr 异常--solrCloud构建异常：" + e.getMessage(), e);
        }
        return cloudSolrClient;
    }

    /**
     * 初始化httpSolrServer
     */
    public HttpSolrClient initHttpSolrServer(String coreName) {
        try {
            // The URL is baseUrl with coreName appended directly; no separator is added between
            // them.
            this.httpSolrServer = new HttpSolrClient(solrConfig.getBaseUrl() + coreName);
            this.httpSolrServer.setConnectionTimeout(solrConfig.getConnectionTimeout());
            this.httpSolrServer.setDefaultMaxConnectionsPerHost(solrConfig.getMaxConnectionsPerHost());
            this.httpSolrServer.setMaxTotalConnections(solrConfig.getMaxConnections());
            this.httpSolrServer.setSoTimeout(solrConfig.getSoTimeout());
        } catch (Exception e) {
            LOGGER.error("solr 异常--solr构建异常：" + e.getMessage(), e);
        }
        return this.httpSolrServer;
    }

    /**
     * 获取服务
     */
    public HttpSolrClient getHttpSolrServer() {
        return this.httpSolrServer;
    }

    public void setHttpSolrServer(HttpSolrClient httpSolrServer) {
        this.httpSolrServer = httpSolrServer;
    }

    public CloudSolrClient getCloudSolrClient() {
        return cloudSolrClient;
    }

    public void setCloudSolrClient(CloudSolrClient cloudSolrClient) {
        this.cloudSolrClient = cloudSolrClient;
    }
}
