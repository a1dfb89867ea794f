/*
 * Pins down what AnnotationUtil returns for the annotated Item and for the plain Holder. It covers
 * the name maps built from @SolrAnnotation, copying annotated values into BeanMaps, copying
 * properties between beans, and building a bean from a value map along plain and dotted paths. All
 * checks are local, so no Solr node is needed.
 */
package com.talvavan.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.talvavan.solr.utils.AnnotationUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import net.sf.cglib.beans.BeanMap;
import org.junit.Test;

public class AnnotationUtilTest {

    public static class Holder {
        private Item item = new Item();
        private String name;

        public Item getItem() {
            return item;
        }

        public void setItem(Item item) {
            this.item = item;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    @Test
    public void titleMapsOfTheAnnotatedFields() throws Exception {
        // Keys are field names and values are annotation names, so title maps to name.
        // getTitleValueMap gives the reverse, keyed by annotation name.
        assertEquals("{id=id, title=name, manu=manu}", AnnotationUtil.getAnnotationTitleMap(Item.class).toString());
        assertEquals("{id=id, name=title, manu=manu}", AnnotationUtil.getTitleValueMap(Item.class).toString());
        assertEquals("{id=id, title=name, manu=manu}", AnnotationUtil.getTitleType(Item.class).toString());
        assertEquals(new HashSet<>(Arrays.asList("id", "title", "manu")),
                new HashSet<>(Arrays.asList(AnnotationUtil.getAnnotationTitle(Item.class))));
        // A class with no annotated fields gives an empty map, not an error.
        assertEquals(0, AnnotationUtil.getAnnotationTitleMap(Holder.class).size());
    }

    @Test(expected = IllegalArgumentException.class)
    public void annotationDataNeedsAnAnnotatedClass() throws Exception {
        // getAnnotationData refuses a class without annotated fields with IllegalArgumentException
        // before it looks at the null data list.
        AnnotationUtil.getAnnotationData(Holder.class, null);
    }

    @Test
    public void annotationDataCopiesTheAnnotatedProperties() throws Exception {
        List<BeanMap> data = AnnotationUtil.getAnnotationData(Item.class, Arrays.<Object>asList(new Item("1", "t", "m")));
        assertEquals("t", data.get(0).get("title"));
        assertEquals("m", ((Item) data.get(0).getBean()).getManu());
    }

    @Test
    public void copyPropertiesCopiesTheListedOrAllProperties() {
        Item target = new Item("1", "old", "old");
        // Only the listed property moves: id and manu keep "1" and "old", and title becomes "new".
        AnnotationUtil.copyProperties(target, new Item("2", "new", "new"), new String[] {"title"});
        assertEquals("1 new old", target.getId() + " " + target.getTitle() + " " + target.getManu());
        // A null name array copies every property, so all three values now come from the source.
        AnnotationUtil.copyProperties(target, new Item("2", "new", "new"), null);
        assertEquals("2 new new", target.getId() + " " + target.getTitle() + " " + target.getManu());
    }

    @Test
    public void createBeanFillsPlainAndNestedPaths() throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("t", "nested");
        values.put("n", "plain");
        // Paths and value keys pair up by position: "item.title" takes values["t"] and "name"
        // takes values["n"].
        Holder holder = AnnotationUtil.createBean(Holder.class, values, new String[] {"item.title", "name"}, new String[] {"t", "n"});
        assertEquals("nested", holder.getItem().getTitle());
        assertEquals("plain", holder.getName());
        // Without a key array nothing is read from the map, so name stays null.
        assertNull(AnnotationUtil.createBean(Holder.class, values, new String[] {"name"}, null).getName());
    }
}
