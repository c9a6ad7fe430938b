/**
 * Registers the manual's help set file, about-hs.xml, with JavaHelp at position 3000.
 */
@HelpSetRegistration(helpSet = "about-hs.xml", position = 3000)
package org.renvimex.manual;

import org.netbeans.api.javahelp.HelpSetRegistration;
