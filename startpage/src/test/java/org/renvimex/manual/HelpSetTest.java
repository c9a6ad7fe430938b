/*
 * Checks that the help set registered in the configuration filesystem loads and maps the topic
 * org.renvimex.manual.about to the about.html page packaged beside this test.
 */
package org.renvimex.manual;

import static org.junit.Assert.*;

import javax.help.HelpSet;
import javax.help.Map;

import org.junit.Test;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public class HelpSetTest {

    @Test
    public void registeredHelpSetMapsTheStartPageTopic() throws Exception {
        FileObject ref = FileUtil.getConfigFile("Services/JavaHelp/org-renvimex-manual.xml");
        // Keeps only the resource path that follows nbdocs:/ in the registration's url attribute;
        // (?s) lets .* span the line breaks of the file.
        String helpSet = ref.asText().replaceAll("(?s).*url=\"nbdocs:/([^\"]+)\".*", "$1");
        HelpSet hs = new HelpSet(null, HelpSetTest.class.getResource("/" + helpSet));
        assertEquals(HelpSetTest.class.getResource("about.html").toString(),
                hs.getCombinedMap().getURLFromID(Map.ID.create("org.renvimex.manual.about", hs)).toString());
    }
}
