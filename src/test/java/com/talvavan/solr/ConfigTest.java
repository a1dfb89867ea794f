package com.talvavan.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talvavan.solr.basic.SolrConfig;
import com.talvavan.solr.server.SolrServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.junit.Test;

public class ConfigTest extends SolrTestBase {

    @Test
    public void disconfInjectsEverySetting() throws Exception {
        Properties file = new Properties();
        // The classpath copy of the file is the expected value for every setting below.
        file.load(getClass().getResourceAsStream("/solr.properties"));
        SolrConfig config = bean(SolrConfig.class);
        assertEquals(file.getProperty("solr.baseUrl"), config.getBaseUrl());
        assertEquals(file.getProperty("solr.zkUrl"), config.getZkUrl());
        // Numeric settings are compared as strings through "" + value, so the file text must be
        // exactly the plain decimal that is injected.
        assertEquals(file.getProperty("solr.clientTimeout"), "" + config.getClientTimeout());
        assertEquals(file.getProperty("solr.connectionTimeout"), "" + config.getConnectionTimeout());
        assertEquals(file.getProperty("solr.soTimeout"), "" + config.getSoTimeout());
        assertEquals(file.getProperty("solr.maxConnections"), "" + config.getMaxConnections());
        assertEquals(file.getProperty("solr.maxConnectionsPerHost"), "" + config.getMaxConnectionsPerHost());
        assertEquals(file.getProperty("solr.collectionName"), config.getCollectionName());
        assertEquals(file.getProperty("solr.sensitiveWordsCore"), config.getSensitiveWordsCore());
    }

    @Test
    public void changedFileIsReinjectedAndReloadLogsIt() throws Exception {
        byte[] original = Files.readAllBytes(Paths.get("src/main/resources/solr.properties"));
        // The edit only happens if the file holds the exact text "solr.collectionName=coreName".
        // Otherwise changed equals original and the wait below times out after 30 s.
        String changed = new String(original, "UTF-8").replace("solr.collectionName=coreName", "solr.collectionName=reloaded");
        SolrConfig config = bean(SolrConfig.class);
        // The reload message is checked on standard error, so err is swapped for a buffer before
        // the PUT triggers it.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            put(changed.getBytes("UTF-8"));
            // Both conditions must hold: the bean sees the new name and the "changeSolr  :
            // SolrConfig{" line has been printed.
            waitFor(30, () -> "reloaded".equals(config.getCollectionName())
                    && log.toString().contains("changeSolr  :  SolrConfig{"));
        } finally {
            // Restoring err and the original file in finally keeps a failed wait from leaving
            // later tests on the changed settings.
            System.setErr(err);
            put(original);
        }
        assertTrue(log.toString(), log.toString().contains("collectionName='reloaded'"));
        // Waits for the restored value so that later tests again see coreName.
        waitFor(30, () -> "coreName".equals(config.getCollectionName()));
    }

    @Test
    public void clientsAreBuiltFromTheSettingsAndClosed() throws Exception {
        SolrServer server = bean(SolrServer.class);
        // The base URL is the configured base URL followed by the core name, as the assertion
        // shows for coreName.
        HttpSolrClient http = server.initHttpSolrServer("coreName");
        assertEquals("http://127.0.0.1:8983/solr/coreName", http.getBaseURL());
        assertEquals(0, http.ping().getStatus());
        CloudSolrClient cloud = server.generateClient("coreName");
        assertEquals("127.0.0.1:9983", cloud.getZkHost());
        assertEquals("coreName", cloud.getDefaultCollection());
        assertEquals(0, cloud.ping().getStatus());
        // Both destroy calls come before the pings, and each ping must then throw.
        server.destroyServer();
        server.destroyClient();
        try {
            http.ping();
            fail("closed HTTP client still answered");
        } catch (Exception expected) {
        }
        try {
            cloud.ping();
            fail("closed cloud client still answered");
        } catch (Exception expected) {
        }
    }

    private static void put(byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:8089/api/config/file?key=solr.properties").openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.getOutputStream().write(body);
        assertEquals(200, connection.getResponseCode());
    }
}
