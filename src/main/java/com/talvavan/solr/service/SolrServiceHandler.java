/*
 * Wraps SolrJ calls against a named core: each server operation gets an HttpSolrClient from the
 * injected SolrServer via initHttpSolrServer(coreName), sends one request (delete, terms or facet
 * query, optimize, ping, rollback), and calls destroyServer in a finally block. Failures are
 * logged with their message and swallowed, so callers see only a void return or a null result.
 * docAndBean4Binder and docMethod make no server calls; they build sample documents locally and
 * print the results through fail.
 */
package com.talvavan.solr.service;

import com.talvavan.solr.po.User;
import com.talvavan.solr.server.SolrServer;

import java.io.IOException;
import java.util.List;

import org.apache.solr.client.solrj.SolrQuery;
import org.apache.solr.client.solrj.SolrRequest;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.beans.DocumentObjectBinder;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.apache.solr.client.solrj.response.QueryResponse;
import org.apache.solr.client.solrj.response.SolrPingResponse;
import org.apache.solr.client.solrj.response.TermsResponse;
import org.apache.solr.client.solrj.response.UpdateResponse;
import org.apache.solr.common.SolrDocument;
import org.apache.solr.common.SolrDocumentList;
import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * solr相关操作
 */
@Service
public class SolrServiceHandler
{
    protected static final Logger LOGGER = LoggerFactory.getLogger(SolrServiceHandler.class);

    /**
     * Shared by every server operation in this class; each method pairs one initHttpSolrServer
     * call with one destroyServer call in its finally block.
     */
    @Autowired
    private SolrServer solrServer;

    /**
     * Prints the argument's toString to standard output; despite its name it signals nothing and
     * only displays sample results.
     */
    public final void fail(Object o)
    {
        System.out.println(o);
    }


    //*************************          删除          *************************

    /**
     * 删除单个索引Document
     *
     * @param index 文档id
     * @param coreName  collection名称
     */
    public void removeSingle(String index, String coreName)
    {
        try
        {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);
            httpSolrClient.deleteById(index);
            // The deletion becomes visible to searches only after this commit; without it the
            // document stays searchable until some later commit.
            httpSolrClient.commit();
        } catch (SolrServerException e)
        {
            LOGGER.error("solr异常--删除单个索引Document异常" + e.getMessage());
        } catch (IOException e)
        {
            LOGGER.error("solr异常--删除单个索引Document异常" + e.getMessage());
        } finally
        {
            // A NullPointerException from an uninjected field is neither SolrServerException nor
            // IOException, so it propagates; this check only keeps the finally block from throwing
            // a second one.
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }

    }

    /**
     * 批量删除索引Documents
     */
    public void removeBatch(List<String> indexs, String coreName)
    {
        try
        {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);

            httpSolrClient.deleteById(indexs);
            // commit(true, true) waits for the flush and for a new searcher to open, so the
            // deletions are visible when the method returns, unlike the plain commit in
            // removeSingle.
            httpSolrClient.commit(true, true);
        } catch (SolrServerException e)
        {
            LOGGER.error("solr异常--批量删除索引Documents异常" + e.getMessage());

        } catch (IOException e)
        {
            LOGGER.error("solr异常--批量删除索引Documents异常" + e.getMessage());

        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }

    }

    /**
     * 根据条件删除索引Documents
     *
     * @param queryCondition 查询条件，根据此条件删除索引库
     * @param coreName  collection名称
     */
    public void removeByQuery(String queryCondition, String coreName)
    {
        try
        {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);
            // queryCondition is a Solr query string and every matching document is removed, e.g.
            // "*:*" would match all documents in the core.
            httpSolrClient.deleteByQuery(queryCondition);
            httpSolrClient.commit(true, true);
        } catch (SolrServerException e)
        {
            LOGGER.error("solr异常--根据条件删除索引Documents异常" + e.getMessage());
        } catch (IOException e)
        {
            LOGGER.error("solr异常--根据条件删除索引Documents异常" + e.getMessage());
        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }

    }


    //*************************          Document序列化反序列化          *************************

    /**
     * Java持久化对象与索引Document之间的序列化与反序列化
     */
    public void docAndBean4Binder()
    {

        // SolrDocument is the result-side document type; addField, put and setField all write into
        // the same field map.
        SolrDocument doc = new SolrDocument();
        doc.addField("id", 456);
        doc.addField("name", "SolrInputDocument");
        doc.addField("likes", new String[]{"music", "book", "sport"});
        doc.put("address", "guangzhou");
        doc.setField("sex", "man");
        doc.setField("remark", "china people");
        // DocumentObjectBinder maps fields through the SolrJ @Field annotations on the bean class,
        // so only annotated User members take part in both conversions.
        DocumentObjectBinder binder = new DocumentObjectBinder();

        //简单的持久化类对象
        User user = new User();
        user.setId(222);
        user.setUsername("JavaBean");
        user.setNickname("sport");

        fail(doc);
        //序列化：持久化对象---》SolrInputDocument
        fail(binder.toSolrInputDocument(user));
        //反序列化：SolrDocument---》持久化对象
        fail(binder.getBean(User.class, doc));

        // 对多个SolrDocument对象也可进行Document Object与Java Bean之间的转换

        SolrDocumentList list = new SolrDocumentList();
        // The same doc is added twice, so getBeans below yields two User objects with identical
        // values.
        list.add(doc);
        list.add(doc);
        fail(binder.getBeans(User.class, list));
    }

    //*************************          Document操作相关          *************************

    /**
     * SolrDocument基本操作
     */
    public void docMethod()
    {

        // SolrDocument的get等操作都是用在HttpSolrClient返回的文档结果集中

        // 而作为提交的文档集合，在get(String)等操作之外，
        // 还提供了很多修改文档内容、设置文档属性的方法，
        // 只不过这些方法只针对于SolrInputDocument对象。
        SolrInputDocument doc = new SolrInputDocument();
        // The id is the current time in milliseconds, so two calls within the same millisecond
        // produce the same id.
        doc.addField("id", System.currentTimeMillis());
        doc.addField("name", "SolrInputDocument");
        //以下这三行代码为同一个字段age依次追加三个值
        doc.addField("age", 23, 1.0F);
        // The third argument is a per-field boost, separate from the document boost set further
        // down.
        doc.addField("age", 22, 2.0F);
        doc.addField("age", 24, 0.0F);
        fail(doc.entrySet());
        fail(doc.get("age"));
        // getDocumentBoost on the next lines then returns 2.0.
        doc.setDocumentBoost(2.0F);
        fail(doc.getDocumentBoost());
        fail(doc.getField("name"));
        fail(doc.getFieldNames());
        // Returns all three age values in the order added: 23, 22, 24.
        fail(doc.getFieldValues("age"));
        // Even the single-valued id comes back as a collection, here with one element.
        fail(doc.getFieldValues("id"));
        fail(doc.values());
    }

    //*************************          拼写检查          *************************


    /**
     * suggest拼写检查服务
     * <p>
     * 原理就是，创建一个只存其它Solr Core中的关键词索引，
     * <p>
     * 再根据输入的前缀去这个关键词索引库查询并返回联想的词汇列表
     *
     * @param q    要检索的关键词
     * @param limit 返回检索的记录数
     * @return 推荐的词汇列表
     */
    private List<TermsResponse.Term> query(String q, int limit)
    {
        // Stays null when the request fails, so a caller gets null rather than an empty list on
        // error.
        List<TermsResponse.Term> items = null;
        SolrQuery query = new SolrQuery();
        // Uses the terms component: the /terms handler lists indexed terms of the spell field that
        // start with q, beginning at q as lower bound, at most limit of them; e.g. q = "so", limit
        // = 5 gives up to five terms beginning with "so" with their document frequencies.
        query.addTermsField("spell");
        query.setTerms(true);
        query.setTermsLimit(limit);
        query.setTermsLower(q);  // 建议词字典中的下限
        query.setTermsPrefix(q);  // 建议词字典中的前缀筛选
        query.setRequestHandler("/terms");
        try
        {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer("coreName");
            QueryResponse qr = httpSolrClient.query(query);
            TermsResponse resp = qr.getTermsResponse();
            // The field name here has to match the one passed to addTermsField, or no term list is
            // found.
            items = resp.getTerms("spell");
        } catch (Exception e)
        {
            LOGGER.error("solr异常--自动补全异常" + e.getMessage());
        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }
        return items;
    }

    /**
     * 拼写检查
     */
    public void spell()
    {
        SolrQuery query = new SolrQuery();
        try
        {
            // With rows 0 no documents are returned, only facet counts: values of searchText
            // starting with "sony" are counted over all documents matched by *:*.
            query.setFacet(true);
            query.setRows(0);
            //查询关键字，可根据实际请求定义参数
            query.setQuery("*:*");
            query.setFacetPrefix("sony");
            query.addFacetField("searchText");

            System.out.println(query.toString());
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer("coreName");
            // The response is not kept; the method only prints the query parameters and logs
            // failures.
            httpSolrClient.query(query, SolrRequest.METHOD.POST);

        } catch (Exception e)
        {
            LOGGER.error("solr异常--拼写检查异常" + e.getMessage());
        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }
    }

    //*************************          其他          *************************

    /**
     * 获取HttpSolrClient使用的DocumentObjectBinder对象
     *
     * @return DocumentObjectBinder对象
     */
    public DocumentObjectBinder getBinder(String coreName)
    {
        try
        {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);
            // The finally block runs destroyServer after this return value is computed but before
            // the caller receives it.
            return httpSolrClient.getBinder();
        } catch (Exception e)
        {
            LOGGER.error("solr异常--获取DocumentObjectBinder对象异常" + e.getMessage());
            return null;
        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }
    }

    /**
     * 优化方法，可以用来合并索引文件，有助于加快索引的搜索速度哦
     */
    public UpdateResponse optimize(String coreName)
    {
        try
        {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);
            // optimize merges index segments on the server and waits for the flush and the new
            // searcher before returning.
            return httpSolrClient.optimize();
        } catch (Exception e)
        {
            LOGGER.error("solr异常--合并索引文件异常" + e.getMessage());
            return null;
        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }
    }

    /**
     * 连接检查方法
     *
     * @param coreName collection名称
     */
    public SolrPingResponse ping(String coreName)
    {
        try
        {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);
            // A failed or unreachable ping surfaces as an exception, so a null return means the
            // core could not be checked.
            return httpSolrClient.ping();
        } catch (Exception e)
        {
            LOGGER.error("solr异常--ping服务器异常" + e.getMessage());
            return null;
        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }
    }

    /**
     * 回滚方法，索引库索引同步发生异常时执行回滚操作
     *
     * @param coreName collection名称
     */
    public UpdateResponse rollback(String coreName)
    {
        try
        {
            HttpSolrClient httpSolrClient = solrServer.initHttpSolrServer(coreName);
            // Discards changes sent to this core since its last commit; changes already committed
            // stay.
            return httpSolrClient.rollback();
        } catch (Exception e)
        {
            LOGGER.error("solr异常--回滚操作异常" + e.getMessage());
            return null;
        } finally
        {
            if (null != solrServer)
            {
                solrServer.destroyServer();
            }
        }
    }

}
