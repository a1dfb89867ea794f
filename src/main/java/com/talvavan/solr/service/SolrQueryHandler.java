/*
 * Runs read-only Solr requests against a named core and returns raw document lists, typed Page
 * objects, term frequencies or suggestion words. Every query method follows the same sequence on
 * the shared injected solrServer: get a client with initHttpSolrServer(coreName), send the
 * request, convert the response, then call destroyServer in a finally block whatever the outcome.
 * Caught failures are logged, and most methods then return null; spellCheck instead returns
 * whatever list it had built. queryCase and facetQueryCase are fixed demonstrations that print
 * their results instead of returning them.
 */
package com.talvavan.solr.service;

import com.talvavan.solr.basic.SolrQueryBean;
import com.talvavan.solr.page.Page;
import com.talvavan.solr.server.SolrServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.FacetField;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SpellCheckResponse;
import org.apache.solr.client.solrj.response.TermsResponse;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.params.ModifiableSolrParams;
import org.apache.solr.common.params.SolrParams;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * As a Spring bean it holds one injected solrServer, and every method call below runs its init,
 * query and destroyServer sequence against that same object.
 */
@Service
public class SolrQueryHandler {

    protected final static Logger LOGGER = LoggerFactory.getLogger(SolrQueryHandler.class);

    @Autowired
    private SolrServer solrServer;

    /**
     * Prints its argument with System.out.println. Despite the name, it neither throws nor logs,
     * and the demo methods use it for all their output.
     */
    public final void fail(Object s) {
        System.out.println(s);
    }

    /**
     * 分页参数查询索引
     *
     * @param solrQueryBean
     * @param pageNum
     * @param pageSize
     * @param clzz
     * @return
     */
    @SuppressWarnings({"deprecation"})
    public <T> Page<T> queryPageBean(SolrQueryBean solrQueryBean, int pageNum, int pageSize,
                                     Class<T> clzz, String coreName) {
        // Raw parameter names let the bean's query, sort and field list pass straight through to
        // Solr.
        ModifiableSolrParams params = new ModifiableSolrParams();
        params.set("q", solrQueryBean.getQuery());
        // start and rows follow pageNum and pageSize, so the page holds the documents it is
        // labelled with.
        params.set("start", (pageNum - 1) * pageSize);
        // With pageNum 3 and pageSize 10, start is (3-1)*10 = 20 and rows is 10, so the request
        // covers documents 21 to 30; pageNum 1 gives start 0.
        params.set("rows", pageSize);
        params.set("sort", solrQueryBean.getSort());
        params.set("fl", solrQueryBean.getFieldList());
        try {
            HttpSolrClient httpSolrServer = solrServer.initHttpSolrServer(coreName);
            QueryResponse response = httpSolrServer.query(params);
            // numFound is a long, and intValue narrows it, so a count above Integer.MAX_VALUE
            // would wrap. totalRow is the full match count, not the number of items on this page.
            int totalRow = Long.valueOf(response.getResults().getNumFound()).intValue();
            // getBeans maps each returned document onto clzz through SolrJ's field-annotation
            // binder.
            List<T> items = response.getBeans(clzz);
            return new Page<T>(pageNum, pageSize, totalRow, items);
        } catch (Exception e) {
            LOGGER.error("solr异常--查询索引异常" + e.getMessage());
        } finally {
            // destroyServer is called on success and on failure, after the Page has already been
            // built from the response.
            if (null != solrServer) {
                solrServer.destroyServer();
            }
        }
        return null;
    }



    /**
     * 分页查询索引
     *
     * @param keyword
     * @param pageNum
     * @param pageSize
     * @param clzz
     * @return
     */
    @SuppressWarnings("deprecation")
    public <T> Page<T> queryBean(String keyword, int pageNum, int pageSize, Class<T> clzz, String coreName) {
        // Uses the same paging arithmetic as queryPageBean, but through a SolrQuery, so no sort or
        // field list is sent and keyword goes in unchanged as q.
        SolrQuery query = new SolrQuery();
        query.setQuery(keyword);
        query.setStart((pageNum - 1) * pageSize);
        query.setRows(pageSize);
        QueryResponse response = null;
        try {
            HttpSolrClient httpSolrServer = solrServer.initHttpSolrServer(coreName);
            response = httpSolrServer.query(query);
            int totalRow = Long.valueOf(response.getResults().getNumFound()).intValue();
            List<T> items = response.getBeans(clzz);
            return new Page<T>(pageNum, pageSize, totalRow, items);
        } catch (SolrServerException e) {
            LOGGER.error("solr异常--分页查询异常" + e.getMessage());
        } catch (IOException e) {
            LOGGER.error("solr异常--分页查询异常" + e.getMessage());
        } finally {
            if (null != solrServer) {
                solrServer.destroyServer();
            }
        }
        return null;
    }

    /**
     * 根据关键字分页查询
     *
     * @param keyword
     * @param pageNum
     * @param pageSize
     * @param clzz
     * @return
     */
    @SuppressWarnings("deprecation")
    public <T> Page<T> queryBinderBean(String keyword, int pageNum, int pageSize, Class<T> clzz, String coreName) {
        // Sends the same request as queryBean; it differs only in how the documents become beans.
        SolrQuery query = new SolrQuery();
        query.setQuery(keyword);
        query.setStart((pageNum - 1) * pageSize);
        query.setRows(pageSize);
        QueryResponse response = null;
        try {
            HttpSolrClient httpSolrServer = solrServer.initHttpSolrServer(coreName);
            response = httpSolrServer.query(query);
            SolrDocumentList documents = response.getResults();
            // Conversion uses the binder taken from solrServer.getHttpSolrServer() rather than
            // response.getBeans. The documents list is the same object that totalRow reads
            // numFound from.
            List<T> items = solrServer.getHttpSolrServer().getBinder().getBeans(clzz, documents);
            int totalRow = Long.valueOf(response.getResults().getNumFound()).intValue();
            return new Page<T>(pageNum, pageSize, totalRow, items);
        } catch (SolrServerException e) {
            LOGGER.error("solr异常--关键字分页查询异常" + e.getMessage());
        } catch (IOException e) {
            LOGGER.error("solr异常--关键字分页查询异常" + e.getMessage());
        } finally {
            if (null != solrServer) {
                solrServer.destroyServer();
            }
        }
        return null;
    }

    /**
     * 根据关键字搜索索引
     *
     * @param query
     * @return
     */
    @SuppressWarnings("deprecation")
    public SolrDocumentList query(String query, String coreName) {
        SolrDocumentList list = null;
        // A null query becomes *:*, which matches every document.
        if (query == null)
            query = "*:*";
        // The one-argument SolrQuery constructor sets only q. No start or rows are sent, so the
        // core's defaults decide how many documents come back.
        SolrParams params = new SolrQuery(query);
        try {
            HttpSolrClient httpSolrServer = solrServer.initHttpSolrServer(coreName);
            QueryResponse response = httpSolrServer.query(params);
            // list stays null when the request fails, so callers see null rather than an empty
            // list.
            list = response.getResults();
        } catch (Exception e) {
            LOGGER.error("solr异常--" + " 根据query参数查询索引异常" + e.getMessage());
        } finally {
            if (null != solrServer) {
                solrServer.destroyServer();
            }
        }
        return list;
    }

    /**
     * 全文检索
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    public SolrDocumentList queryAll(SolrQueryBean solrQueryBean, String coreName) {
        SolrDocumentList list = null;
        ModifiableSolrParams params = new ModifiableSolrParams();
        params.set("q", solrQueryBean.getQuery());
        // Unlike queryPageBean, start and rows come straight from the bean, so the caller does the
        // paging arithmetic.
        params.set("start", solrQueryBean.getStart());
        params.set("rows", solrQueryBean.getRows());
        params.set("sort", solrQueryBean.getSort());
        params.set("fl", solrQueryBean.getFieldList());
        try {
            HttpSolrClient httpSolrServer = solrServer.initHttpSolrServer(coreName);
            QueryResponse response = httpSolrServer.query(params);
            list = response.getResults();
        } catch (Exception e) {
            LOGGER.error("solr异常-- 查询索引异常" + e.getMessage());
        } finally {
            if (null != solrServer) {
                solrServer.destroyServer();
            }
        }
        return list;
    }

    /**
     * 查询词频
     *
     * @param solrQueryBean
     * @return
     */
    @SuppressWarnings("deprecation")
    public List<TermsResponse.Term> frequencyStatistics(SolrQueryBean solrQueryBean, String coreName) {
        // qt=/terms and terms=true send the request to the terms component. terms.fl takes the
        // bean's field list, and terms.sort=count orders each field's terms by frequency, highest
        // first.
        SolrQuery params = new SolrQuery();
        params.set("q", "*:*");
        params.set("qt", "/terms");
        params.set("terms", "true");
        params.set("terms.fl", solrQueryBean.getFieldList());
        params.set("terms.sort", "count");

        Map<String, List<TermsResponse.Term>> termsMap;
        try {
            HttpSolrClient httpSolrServer = solrServer.initHttpSolrServer(coreName);
            QueryResponse response = httpSolrServer.query(params);
            if (response == null) {
                return null;
            }
            final TermsResponse termsResponse = response.getTermsResponse();
            if (termsResponse == null) {
                return null;
            }
            termsMap = termsResponse.getTermMap();
            // 只返回第一个字段的词频
            for (Map.Entry<String, List<TermsResponse.Term>> termsEntry : termsMap.entrySet()) {
                // The loop returns on its first entry. An empty map skips it and reaches the null
                // return after the finally block.
                return termsEntry.getValue();
            }
        } catch (Exception e) {
            LOGGER.error("solr异常--词频统计异常" + e.getMessage());
        } finally {
            if (null != solrServer) {
                solrServer.destroyServer();
            }
        }
        return null;
    }

    /**
     * 智能提示方式1
     *
     * @param solrQueryBean
     * @return
     */
    @SuppressWarnings("deprecation")
    public List<Map<String, String>> spellCheck(SolrQueryBean solrQueryBean, String coreName) {
        // Starts empty and is returned even after a failure, so callers get an empty list, never
        // null.
        List<Map<String, String>> wordList = new ArrayList<>();
        try {
            HttpSolrClient httpSolrServer = solrServer.initHttpSolrServer(coreName);
            SolrQuery query = new SolrQuery();
            query.set("spellcheck", Boolean.TRUE);
            query.set("q", solrQueryBean.getKeyWord());
            query.set("qt", "/suggest");
            // spellcheck.build=true asks the spellchecker to rebuild its dictionary as part of
            // this request before it answers.
            query.set("spellcheck.build", "true");
            QueryResponse rsp = httpSolrServer.query(query);
            // QTime is the server-side query time in milliseconds; it goes to stdout, not to the
            // logger.
            System.out.println("查询耗时：" + rsp.getQTime());
            SpellCheckResponse re = rsp.getSpellCheckResponse();
            if (re != null) {
                for (SpellCheckResponse.Suggestion s : re.getSuggestions()) {
                    List<String> list = s.getAlternatives();
                    for (String spellWord : list) {
                        // Each alternative becomes its own single-entry map under the key code, so
                        // a word suggested for two input tokens appears twice.
                        Map<String, String> map = new HashMap<>();
                        map.put("code", spellWord);
                        wordList.add(map);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("solr异常--智能提示异常" + e.getMessage());
        } finally {
            if (null != solrServer) {
                solrServer.destroyServer();
            }
        }
        return wordList;
    }

    public void queryCase() {
        // 1 简单查询
        // 1.1 根据name域分词查询文档
        SolrQuery params = new SolrQuery("name:apple AND manu:inc");

        // 1.2 OR 指令
        params.setQuery("name:apple OR manu:apache");

        // 1.3 相当于OR的指令
        params.setQuery("name:server manu:dell");

        params.setQuery("name:solr,apple");

        params.setQuery("name:solr,apple NOT manu:inc");

        // 2 范围查找
        params.setQuery("price:[50 TO 200]");

        params.setQuery("popularity:[5 TO 6]");

        params.setQuery("price:[50 TO 200] AND popularity:[5 TO 6]");
        // Each setQuery call replaces q, so of the queries above only this last one, price OR
        // popularity, is sent.
        params.setQuery("price:[50 TO 200] OR popularity:[5 TO 6]");

        // 3 排序查找
        params.addSort("id", SolrQuery.ORDER.asc);

        // 4 高亮显示
        params.setHighlight(true);
        params.addHighlightField("name");
        params.setHighlightSimplePre("<font color='red'>");
        params.setHighlightSimplePost("</font>");
        params.setHighlightSnippets(1);
        params.setHighlightFragsize(1000);

        // 5 分片查询统计
        params.setFacet(true).setFacetMinCount(1).setFacetLimit(5).addFacetField("name").addFacetField("inStock");

        try {
            // The core name here is the literal string coreName, not a caller's value.
            HttpSolrClient httpSolrServer = solrServer.initHttpSolrServer("coreName");
            QueryResponse response = httpSolrServer.query(params);
            // 1 获取文档结果
            SolrDocumentList list = response.getResults();
            // numFound counts every match, while list.size() is only the documents returned in
            // this response.
            fail("query result nums: " + list.getNumFound());
            for (int i = 0; i < list.size(); i++) {
                fail(list.get(i));
            }

            // 5 分片查询统计
            List<FacetField> facets = response.getFacetFields();

            // There is one FacetField per addFacetField call, name and inStock. facetMinCount 1
            // and facetLimit 5 keep at most five values per field, each with a count of at least
            // one.
            for (FacetField facet : facets) {
                fail(facet);
                List<FacetField.Count> facetCounts = facet.getValues();
                for (FacetField.Count count : facetCounts) {
                    System.out.println(count.getName() + ": " + count.getCount());
                }
            }
        } catch (Exception e) {
            LOGGER.error("solr异常--query文档查询异常" + e.getMessage());
        } finally {
            if (null != solrServer) {
                solrServer.destroyServer();
            }
        }
    }

    public void facetQueryCase() {
        SolrQuery params = new SolrQuery("*:*");

        // 排序
        params.addSort("id", SolrQuery.ORDER.asc);
        // 分页
        params.setStart(0);
        // From start 0 with rows 200, at most the first 200 documents in ascending id order come
        // back.
        params.setRows(200);

        // "*:*"表示查询所有的符合条件的documents
        // setFacetPrefix过滤: 以cor开始的域的值
        params.setFacet(true).setQuery("*:*").setFacetMinCount(1).setFacetLimit(5).setFacetPrefix("cor")
                .addFacetField("manu").addFacetField("name");

        try {
            HttpSolrClient httpSolrServer = solrServer.initHttpSolrServer("coreName");
            QueryResponse response = httpSolrServer.query(params);

            // 1 获取文档内容
            SolrDocumentList list = response.getResults();
            fail("Query result nums: " + list.getNumFound());
            for (int i = 0; i < list.size(); i++) {
                fail(list.get(i));
            }

            // 2 获取分片信息, 所有facet filed的结果
            fail("All facet filed result: ");
            List<FacetField> facets = response.getFacetFields();
            for (FacetField facet : facets) {
                fail(facet);
                List<FacetField.Count> facetCounts = facet.getValues();
                for (FacetField.Count count : facetCounts) {
                    fail(count.getName() + ": " + count.getCount());
                }
            }

            // 3 获取分片信息，特定的facet filed结果
            fail("Search facet [name] filed result: ");
            // setFacetPrefix applies to both facet fields, so the name facet also counts only
            // values that begin with cor.
            FacetField facetField = response.getFacetField("name");
            // If no name facet came back, getValues throws here and the catch logs it.
            List<FacetField.Count> facetFields = facetField.getValues();
            for (FacetField.Count count : facetFields) {
                fail(count.getName() + ": " + count.getCount());
            }

        } catch (Exception e) {
            LOGGER.error("solr异常--分片查询、统计异常" + e.getMessage());
        } finally {
            if (null != solrServer) {
                solrServer.destroyServer();
            }
        }
    }
}
