/*
 * Reacts to Disconf changes in SolrConfig by asking the shared SolrServer bean to rebuild through
 * changeSolr. Any failure is logged with its message and then rethrown, so Disconf still sees the
 * reload as failed.
 */
package com.talvavan.solr.callback;

import com.baidu.disconf.client.common.annotations.DisconfUpdateService;
import com.baidu.disconf.client.common.update.IDisconfUpdate;
import com.talvavan.solr.basic.SolrConfig;
import com.talvavan.solr.server.SolrServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * 重构服务回调接口,当服务端配置变化时进行回调
 * 
 */
@Service
@Scope("singleton")
@DisconfUpdateService(classes = { SolrConfig.class })
public class SolrServerUpdateCallback implements IDisconfUpdate {

    //日志
    protected static final Logger LOGGER = LoggerFactory.getLogger(SolrServerUpdateCallback.class);
    @Autowired
    private SolrServer solrServer;

    @Override
    public void reload() throws Exception {
        try {
            //重构服务
            solrServer.changeSolr();
        } catch (Exception e) {
            LOGGER.error("solr 异常--重构异常：" + e.getMessage(), e);
            // Rethrowing after logging lets the caller of reload learn of the failure instead of
            // it being swallowed here.
            throw e;
        }
    }

}
