/*
 * Not a stand-in: starts the real Solr 9 server for the library's handlers, in one JVM on 127.0.0.1:
 * a standalone node (port solr.port, 8983) holding the cores, and a SolrCloud node (port
 * solr.cloudPort, 8984) with its embedded ZooKeeper (port zk.port, 9983) holding the same names
 * as collections. Then it starts DisconfServer, the stand-in for disconf's configuration server.
 */
package stubs;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.impl.Http2SolrClient;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.client.solrj.request.SolrPing;
import org.apache.solr.common.cloud.SolrZkClient;
import org.apache.solr.embedded.JettyConfig;
import org.apache.solr.embedded.JettySolrRunner;

public class SolrNodes {

    static final String SOLR_XML = "<solr><solrcloud><str name=\"host\">127.0.0.1</str>"
            + "<int name=\"hostPort\">%d</int><str name=\"hostContext\">solr</str>%s</solrcloud></solr>";

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("solr.port", 8983);
        int cloudPort = Integer.getInteger("solr.cloudPort", 8984);
        int zkPort = Integer.getInteger("zk.port", 9983);
        String[] cores = System.getProperty("solr.cores", "coreName,sensitiveWordsCore").split(",");
        Path conf = Paths.get(System.getProperty("solr.conf", "../../src/main/resources/solr/conf"));
        Path home = Paths.get(System.getProperty("solr.home", "target/solr-home")).toAbsolutePath();
        try {
            delete(home);
            Path standaloneHome = home.resolve("standalone");
            Files.createDirectories(standaloneHome);
            Files.writeString(standaloneHome.resolve("solr.xml"), String.format(SOLR_XML, port, ""));
            for (String core : cores) {
                copy(conf, standaloneHome.resolve(core).resolve("conf"));
                Files.writeString(standaloneHome.resolve(core).resolve("core.properties"), "name=" + core + "\n");
            }
            JettySolrRunner standalone = new JettySolrRunner(standaloneHome.toString(), config(port));
            standalone.start();

            String zkHost = "127.0.0.1:" + zkPort;
            Path cloudHome = home.resolve("cloud");
            Files.createDirectories(cloudHome);
            Files.writeString(cloudHome.resolve("solr.xml"), String.format(SOLR_XML, cloudPort,
                    "<str name=\"zkHost\">" + zkHost + "</str>"));
            Files.writeString(cloudHome.resolve("zoo.cfg"), "tickTime=2000\ninitLimit=10\nsyncLimit=5\n"
                    + "clientPort=" + zkPort + "\nclientPortAddress=127.0.0.1\nadmin.enableServer=false\n");
            System.setProperty("zkRun", zkHost);
            JettySolrRunner cloud = new JettySolrRunner(cloudHome.toString(), config(cloudPort));
            cloud.start();

            SolrZkClient zkClient = cloud.getCoreContainer().getZkController().getZkClient();
            zkClient.upConfig(conf, "conf");
            // SolrJ 6 clients find no cluster unless this node exists.
            if (!zkClient.exists("/clusterstate.json", true)) {
                zkClient.makePath("/clusterstate.json", new byte[0], true);
            }
            try (SolrClient client = new Http2SolrClient.Builder(cloud.getBaseUrl().toString()).build()) {
                for (String core : cores) {
                    CollectionAdminRequest.createCollection(core, "conf", 1, 1).process(client);
                }
            }
            for (JettySolrRunner node : new JettySolrRunner[] {standalone, cloud}) {
                try (SolrClient client = new Http2SolrClient.Builder(node.getBaseUrl().toString()).build()) {
                    for (String core : cores) {
                        new SolrPing().process(client, core);
                    }
                }
            }
            DisconfServer.start(Integer.getInteger("disconf.port", 8089), zkHost, zkClient,
                    Paths.get(System.getProperty("disconf.files", "../../src/main/resources")));
            System.out.println("SOLR NODES READY: standalone " + standalone.getBaseUrl() + ", cloud "
                    + cloud.getBaseUrl() + ", zookeeper " + zkHost);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    static JettyConfig config(int port) {
        return new JettyConfig.Builder().setPort(port).setContext("/solr").stopAtShutdown(true).build();
    }

    static void copy(Path from, Path to) throws Exception {
        Files.createDirectories(to);
        try (Stream<Path> files = Files.list(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, to.resolve(file.getFileName()));
            }
        }
    }

    static void delete(Path dir) throws Exception {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
