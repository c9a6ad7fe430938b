/*
 * Shows a start page window with two tabs: a slide viewer that pages through numbered PNG
 * resources, and a What's New text pane. Slides are counted once on the first open. After that,
 * showPage moves the 1-based pos by a step, clamps it to 1..posMax, loads that slide and fits it
 * to the scroll pane, or shows it at natural size with scroll bars when the pane is smaller than
 * 550 by 350. Buttons, keys pressed on the buttons, the slider and resizes all lead into showPage;
 * label resizes are delayed through RefreshThread, while ancestor resizes call showPage(0)
 * directly. Two toggles share one saved startup flag and mirror each other, the What's New text is
 * fetched on a background thread, and activating the window closes some other windows found by
 * class name.
 */
package org.renvimex.startpage;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.apache.commons.io.IOUtils;
import org.netbeans.api.settings.ConvertAsProperties;
import org.renvimex.datamodule.ProjectData;
import org.renvimex.datamodule.data;
import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.windows.Mode;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

/**
 * Registered to open at startup in the editor mode, always persisted, and reachable from the
 * Window menu.
 */
@ConvertAsProperties(dtd = "-//org.renvimex.startpage//StartPage//EN", autostore = false)
@TopComponent.Description(preferredID = "StartPageTopComponent", persistenceType = TopComponent.PERSISTENCE_ALWAYS)
@TopComponent.Registration(mode = "editor", openAtStartup = true)
@ActionID(category = "Window", id = "org.renvimex.startpage.StartPageTopComponent")
@ActionReference(path = "Menu/Window", position = 100)
@TopComponent.OpenActionRegistration(displayName = "#CTL_StartPageAction", preferredID = "StartPageTopComponent")
public final class StartPageTopComponent extends TopComponent {

    /**
     * Smallest pane width at which slides are scaled to fit; below it, or below resizeHeight, the
     * slide keeps its natural size and the pane scrolls.
     */
    private final int resizeWidth = 550;
    /**
     * Height limit paired with resizeWidth; both must be met for scaling.
     */
    private final int resizeHeight = 350;

    /**
     * Builds the form, then takes the title and tooltip from the bundle and hides the help button.
     */
    public StartPageTopComponent() {
        initComponents();
        setName(NbBundle.getMessage(StartPageTopComponent.class, "CTL_StartPageTopComponent"));
        setToolTipText(NbBundle.getMessage(StartPageTopComponent.class, "HINT_StartPageTopComponent"));
        jButtonDetailHelp.setVisible(false);
    }

    /**
     * Returns a fixed help ID for this window.
     */
    @Override
	public HelpCtx getHelpCtx() {
        return new HelpCtx("org.renvimex.manual.about");
    }

    /**
     * Moves pos by step and redraws the slide, but only when step is nonzero or the pane size
     * differs from the last render; step 0 at the same size only reruns the focus logic at the
     * end. Large steps are clamped, so showPage(-posMax) always lands on slide 1 and
     * showPage(posMax) on the last.
     */
    private void showPage(int step) {
        try {
            int w = jScrollPaneShow.getWidth();
            int h = jScrollPaneShow.getHeight();
            // widthOld and heightOld start at 0, so the first call after the pane gets a real size
            // renders even with step 0.
            if (step != 0 || widthOld != w || heightOld != h) {
                widthOld = w;
                heightOld = h;

                // Example: with posMax 12, pos 3 and step -12 give -9, clamped to 1; pos 10 and
                // step +5 give 15, clamped to 12.
                pos += step;
                if (pos < 1) {
                    pos = 1;
                } else if (pos > posMax) {
                    pos = posMax;
                }
                // Names are zero-padded to three digits, so pos 7 gives Slide.007.png; the pattern
                // must match the one used to count slides in componentOpened.
                String file = String.format("/org/renvimex/startpage/file/Slide.%03d.png", pos);
                Class cls = getClass();
                if (cls != null) {
                    URL url = cls.getResource(file);
                    if (url != null) {
                        ImageIcon ii = new ImageIcon(url);
                        // Only a fully loaded image updates the label, slider, page text and
                        // buttons.
                        if (ii.getImageLoadStatus() == MediaTracker.COMPLETE) {
                            // Scaling branch: the slide is shrunk to fit w by h, and
                            // resizeImageIcon never enlarges it, so scroll bars are switched off.
                            if (w >= resizeWidth && h >= resizeHeight) {
                                jLabelShow.setIcon(resizeImageIcon(ii, w, h));
                                jScrollPaneShow.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                                jScrollPaneShow.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
                            } else {
// no resize 
                                w = ii.getIconWidth();
                                h = ii.getIconHeight();
                                // w and h now hold the natural slide size, so the label sizes set
                                // below let the pane scroll over the whole image.
                                jLabelShow.setIcon(ii);
                                jScrollPaneShow.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                                jScrollPaneShow.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
                            }
                            // The slider follows the page, and the page text is the bundle pattern
                            // PAGE_D/D filled with pos and posMax.
                            jSliderPage.setValue(pos);
                            jLabelPage.setText(String.format(ResourceBundle.getBundle("org/renvimex/startpage/Bundle").getString("PAGE_D/D"), pos, posMax));
                            // Left is disabled on the first slide and Right on the last; the focus
                            // logic below relies on this.
                            jButtonLeft.setEnabled(pos > 1);
                            jButtonRight.setEnabled(pos < posMax);
                            // The label gets the pane size when scaled or the image size
                            // otherwise, so the viewport lays it out to match.
                            jLabelShow.setMinimumSize(new java.awt.Dimension(w, h));
                            jLabelShow.setPreferredSize(new java.awt.Dimension(w, h));
                            jLabelShow.setSize(new java.awt.Dimension(w, h));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any rendering failure is logged, and the focus step below still runs.
            data.printStackTrace(ex);
        }
        // Focus is put back on a navigation button because paging keys are only handled by the key
        // listeners of jButtonLeft and jButtonRight. In the middle, focus follows the direction of
        // travel, with step 0 going to Right; at an end, it goes to whichever button is still
        // enabled.
        if (pos > 1 && pos < posMax) {
            if (step >= 0) {
                jButtonRight.requestFocus();
            } else {
                jButtonLeft.requestFocus();
            }
        } else {
            if (jButtonLeft.isEnabled()) {
                jButtonLeft.requestFocus();
            } else {
                jButtonRight.requestFocus();
            }
        }
    }

    /**
     * Left and Down go back one, Right and Up forward one, Page Up and End jump to the last slide,
     * Page Down and Home to the first; the jumps rely on showPage clamping the overshoot. Other
     * keys are ignored.
     */
    private void testKey(KeyEvent evt) {
        switch (evt.getKeyCode()) {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_DOWN: {
                showPage(-1);
                break;
            }
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_UP: {
                showPage(+1);
                break;
            }
            case KeyEvent.VK_PAGE_UP:
            case KeyEvent.VK_END: {
                showPage(posMax);
                break;
            }
            case KeyEvent.VK_PAGE_DOWN:
            case KeyEvent.VK_HOME: {
                showPage(-posMax);
                break;
            }
        }
    }

    // scales the icon down to fit into width x height, keeping the aspect ratio
    private ImageIcon resizeImageIcon(ImageIcon imageIcon, int width, int height) {
        ImageIcon newImageIcon = null;
        // Returns null when width or height is not positive; showPage only calls it with at least
        // resizeWidth by resizeHeight.
        if (width > 0 && height > 0) {
            try {
                int newW = imageIcon.getIconWidth();
                int newH = imageIcon.getIconHeight();
                // An image already inside the box keeps its size. Example: 1024 by 768 into 800 by
                // 500 first becomes 800 by 600 (768*800/1024), then, still too tall, 666 by 500
                // (800*500/600, integer division).
                if (newW > width) {
                    newH = newH * width / newW;
                    newW = width;
                    // Fitting the width can still leave the image too tall, so the height is
                    // checked again from the reduced size.
                    if (newH > height) {
                        newW = newW * height / newH;
                        newH = height;
                    }
                } else if (newH > height) {
                    newW = newW * height / newH;
                    newH = height;
                }
                Image image = imageIcon.getImage();
                // getScaledInstance works lazily; the ImageIcon built from it waits until the
                // scaled image is produced.
                Image newImage = image.getScaledInstance(newW, newH, Image.SCALE_SMOOTH);
                newImageIcon = new ImageIcon(newImage);
            } catch (Exception ex) {
                // A scaling failure is logged and null is returned.
                data.printStackTrace(ex);
            }
        }
        return newImageIcon;
    }

    /**
     * This thread debounces label resizes. It counts 20 ticks of 10 ms, about 200 ms, and each
     * further resize resets the count to 20. Only after a quiet period does it have the event
     * thread call showPage(0) once.
     */
    private class RefreshThread extends Thread {

        /**
         * Ticks left to count; volatile because the event thread resets it while this thread
         * counts down. It ends at -1, which jLabelShowComponentResized reads as finished and then
         * starts a new thread.
         */
        public volatile int time = 0;

        public RefreshThread() {
            time = 20;
        }

        public void resetTime() {
            time = 20;
        }

        @Override
        public void run() {
            // The loop ends once the decrement takes time below 0; an interrupt during sleep is
            // ignored and the count goes on.
            while (--time >= 0) {
                try {
                    sleep(10);
                } catch (Exception e) {
                }
            }
            // showPage touches Swing components, so it is queued on the event thread; step 0
            // redraws only if the pane size changed since the last render.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    showPage(0);
                }
            });
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanelStartPage = new javax.swing.JPanel();
        jButtonLeft = new javax.swing.JButton();
        jButtonRight = new javax.swing.JButton();
        jLabelSpaceLeft = new javax.swing.JLabel();
        jLabelPage = new javax.swing.JLabel();
        jScrollPaneShow = new javax.swing.JScrollPane();
        jLabelShow = new javax.swing.JLabel();
        jToggleButtonStartup = new javax.swing.JToggleButton();
        jButtonDetailHelp = new javax.swing.JButton();
        jButtonOpen = new javax.swing.JButton();
        jLabelSpaceLeft1 = new javax.swing.JLabel();
        jSliderPage = new javax.swing.JSlider();
        jPanelWhatsNew = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPaneWhatsNew = new javax.swing.JTextPane();
        jToggleButtonStartupWhatsNew = new javax.swing.JToggleButton();

        // Minimum and preferred size of the whole window.
        setMinimumSize(new java.awt.Dimension(200, 200));
        setPreferredSize(new java.awt.Dimension(400, 450));

        jButtonLeft.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/renvimex/startpage/icon/left.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonLeft, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jButtonLeft.text")); // NOI18N
        jButtonLeft.setToolTipText(org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jButtonLeft.toolTipText")); // NOI18N
        // No focus ring is drawn, although showPage keeps moving focus onto the navigation
        // buttons.
        jButtonLeft.setFocusPainted(false);
        // Each navigation button pages on click and sends key presses to testKey, which is how
        // keyboard paging works.
        jButtonLeft.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLeftActionPerformed(evt);
            }
        });
        jButtonLeft.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jButtonLeftKeyPressed(evt);
            }
        });

        jButtonRight.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/renvimex/startpage/icon/right.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonRight, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jButtonRight.text")); // NOI18N
        jButtonRight.setToolTipText(org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jButtonRight.toolTipText")); // NOI18N
        jButtonRight.setFocusPainted(false);
        jButtonRight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonRightActionPerformed(evt);
            }
        });
        jButtonRight.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                jButtonRightKeyPressed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabelSpaceLeft, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jLabelSpaceLeft.text")); // NOI18N

        jLabelPage.setForeground(new java.awt.Color(102, 102, 102));
        jLabelPage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        org.openide.awt.Mnemonics.setLocalizedText(jLabelPage, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jLabelPage.text")); // NOI18N
        jLabelPage.setFocusable(false);

        // Ancestor resizes redraw at once through showPage(0), without the RefreshThread delay
        // used for label resizes.
        jScrollPaneShow.addHierarchyBoundsListener(new java.awt.event.HierarchyBoundsListener() {
            public void ancestorMoved(java.awt.event.HierarchyEvent evt) {
            }
            public void ancestorResized(java.awt.event.HierarchyEvent evt) {
                jScrollPaneShowAncestorResized(evt);
            }
        });

        jLabelShow.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Slide 1 is the initial icon until the first showPage render replaces it.
        jLabelShow.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/renvimex/startpage/file/Slide.001.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jLabelShow, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jLabelShow.text")); // NOI18N
        jLabelShow.setFocusable(false);
        // showPage later replaces the minimum and preferred size with the rendered slide size.
        jLabelShow.setMaximumSize(new java.awt.Dimension(1024, 1050));
        jLabelShow.setMinimumSize(new java.awt.Dimension(200, 200));
        jLabelShow.setPreferredSize(new java.awt.Dimension(200, 200));
        // Label resizes go through the delay in jLabelShowComponentResized.
        jLabelShow.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                jLabelShowComponentResized(evt);
            }
        });
        jScrollPaneShow.setViewportView(jLabelShow);

        org.openide.awt.Mnemonics.setLocalizedText(jToggleButtonStartup, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jToggleButtonStartup.text")); // NOI18N
        jToggleButtonStartup.setFocusPainted(false);
        jToggleButtonStartup.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonStartupActionPerformed(evt);
            }
        });

        jButtonDetailHelp.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/renvimex/startpage/icon/help.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonDetailHelp, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jButtonDetailHelp.text")); // NOI18N
        jButtonDetailHelp.setFocusPainted(false);

        jButtonOpen.setIcon(new javax.swing.ImageIcon(getClass().getResource("/org/renvimex/startpage/icon/open.png"))); // NOI18N
        org.openide.awt.Mnemonics.setLocalizedText(jButtonOpen, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jButtonOpen.text")); // NOI18N
        jButtonOpen.setFocusPainted(false);
        jButtonOpen.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOpenActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(jLabelSpaceLeft1, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jLabelSpaceLeft1.text")); // NOI18N

        // The slider may stretch between 100 and 400 pixels wide.
        jSliderPage.setMaximumSize(new java.awt.Dimension(400, 29));
        jSliderPage.setMinimumSize(new java.awt.Dimension(100, 29));
        // The slider is handled through mouse events rather than a change listener: a drag only
        // updates the page text, and the release moves to the slide.
        jSliderPage.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                jSliderPageMouseDragged(evt);
            }
        });
        jSliderPage.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jSliderPageMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jSliderPageMouseReleased(evt);
            }
        });

        GroupLayout jPanelStartPageLayout = new GroupLayout(jPanelStartPage);
        jPanelStartPage.setLayout(jPanelStartPageLayout);
        // One control row under the slide area: Left, Right, slider, a stretching spacer, page
        // text, another spacer, Open, Help and the startup toggle; the scroll pane spans the full
        // width.
        jPanelStartPageLayout.setHorizontalGroup(
            jPanelStartPageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelStartPageLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButtonLeft)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonRight)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSliderPage, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelSpaceLeft1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelPage)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelSpaceLeft, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonOpen)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonDetailHelp)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jToggleButtonStartup)
                .addContainerGap())
            .addComponent(jScrollPaneShow)
        );
        // The scroll pane takes all spare height above the control row.
        jPanelStartPageLayout.setVerticalGroup(
            jPanelStartPageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelStartPageLayout.createSequentialGroup()
                .addComponent(jScrollPaneShow, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelStartPageLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanelStartPageLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jToggleButtonStartup)
                        .addComponent(jButtonDetailHelp)
                        .addComponent(jButtonOpen))
                    .addComponent(jButtonRight)
                    .addComponent(jButtonLeft)
                    .addGroup(jPanelStartPageLayout.createSequentialGroup()
                        .addGroup(jPanelStartPageLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabelSpaceLeft, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabelSpaceLeft1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap())
                    .addComponent(jSliderPage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabelPage, GroupLayout.PREFERRED_SIZE, 27, GroupLayout.PREFERRED_SIZE)))
        );

        // The five buttons share one height.
        jPanelStartPageLayout.linkSize(javax.swing.SwingConstants.VERTICAL, new java.awt.Component[] {jButtonDetailHelp, jButtonLeft, jButtonOpen, jButtonRight, jToggleButtonStartup});

        jTabbedPane1.addTab(org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jPanelStartPage.TabConstraints.tabTitle"), jPanelStartPage); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jLabel1.text")); // NOI18N

        org.openide.awt.Mnemonics.setLocalizedText(jLabel2, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jLabel2.text")); // NOI18N

        // Read-only; it starts with the bundle text, which readWhatsNew replaces when it gets a
        // non-empty reply.
        jTextPaneWhatsNew.setEditable(false);
        jTextPaneWhatsNew.setText(org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jTextPaneWhatsNew.text")); // NOI18N
        jScrollPane1.setViewportView(jTextPaneWhatsNew);

        org.openide.awt.Mnemonics.setLocalizedText(jToggleButtonStartupWhatsNew, org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jToggleButtonStartupWhatsNew.text")); // NOI18N
        jToggleButtonStartupWhatsNew.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jToggleButtonStartupWhatsNewActionPerformed(evt);
            }
        });

        GroupLayout jPanelWhatsNewLayout = new GroupLayout(jPanelWhatsNew);
        jPanelWhatsNew.setLayout(jPanelWhatsNewLayout);
        // Two labels and the second startup toggle sit in a row under the text pane, after a fixed
        // 123-pixel left gap.
        jPanelWhatsNewLayout.setHorizontalGroup(
            jPanelWhatsNewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanelWhatsNewLayout.createSequentialGroup()
                .addGap(123, 123, 123)
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
                .addGap(10, 10, 10)
                .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 152, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(jToggleButtonStartupWhatsNew)
                .addContainerGap())
            .addComponent(jScrollPane1)
        );
        jPanelWhatsNewLayout.setVerticalGroup(
            jPanelWhatsNewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanelWhatsNewLayout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 393, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanelWhatsNewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelWhatsNewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jLabel2, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel1, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jToggleButtonStartupWhatsNew))
                .addGap(0, 0, 0))
        );

        jTabbedPane1.addTab(org.openide.util.NbBundle.getMessage(StartPageTopComponent.class, "StartPageTopComponent.jPanelWhatsNew.TabConstraints.tabTitle"), jPanelWhatsNew); // NOI18N

        // The tabbed pane fills the whole window.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jTabbedPane1)
                .addGap(0, 0, 0))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane1)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Steps one slide forward; showPage clamps it on the last slide.
     */
    private void jButtonRightActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonRightActionPerformed
        showPage(1);
    }//GEN-LAST:event_jButtonRightActionPerformed

    /**
     * Steps one slide back; showPage clamps it on the first slide.
     */
    private void jButtonLeftActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonLeftActionPerformed
        showPage(-1);
    }//GEN-LAST:event_jButtonLeftActionPerformed

    /**
     * While a RefreshThread is still counting (time 0 or more), its count is reset; before the
     * first resize, or once the last thread has ended at -1, a new thread is started.
     */
    private void jLabelShowComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_jLabelShowComponentResized
        if (refreshThread != null && refreshThread.time >= 0) {
            refreshThread.resetTime();
        } else {
            refreshThread = new RefreshThread();
            refreshThread.start();
        }
    }//GEN-LAST:event_jLabelShowComponentResized

    /**
     * Saves the new startup choice through data and copies it to the twin toggle on the What's New
     * tab; changeOnStartup is false during the copy, so a handler reached from that update skips
     * saving.
     */
    private void jToggleButtonStartupActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonStartupActionPerformed
        if (changeOnStartup) {
            data.saveStartup(jToggleButtonStartup.isSelected());
            changeOnStartup = false;
            jToggleButtonStartupWhatsNew.setSelected(jToggleButtonStartup.isSelected());
            changeOnStartup = true;
        }
    }//GEN-LAST:event_jToggleButtonStartupActionPerformed

    /**
     * Same as jToggleButtonStartupActionPerformed, starting from the toggle on the What's New tab.
     */
    private void jToggleButtonStartupWhatsNewActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jToggleButtonStartupWhatsNewActionPerformed
        if (changeOnStartup) {
            data.saveStartup(jToggleButtonStartupWhatsNew.isSelected());
            changeOnStartup = false;
            jToggleButtonStartup.setSelected(jToggleButtonStartupWhatsNew.isSelected());
            changeOnStartup = true;
        }
    }//GEN-LAST:event_jToggleButtonStartupWhatsNewActionPerformed

    /**
     * Redraws at once; showPage(0) does nothing if the pane size is unchanged.
     */
    private void jScrollPaneShowAncestorResized(java.awt.event.HierarchyEvent evt) {//GEN-FIRST:event_jScrollPaneShowAncestorResized
        showPage(0);
    }//GEN-LAST:event_jScrollPaneShowAncestorResized

    /**
     * A press starts a slider gesture; sliderVal 0 is below the slider minimum of 1, so the first
     * drag always rewrites the page text.
     */
    private void jSliderPageMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jSliderPageMousePressed
        if (!sliderMove) {
            sliderMove = true;
            sliderVal = 0;
        }
    }//GEN-LAST:event_jSliderPageMousePressed

    /**
     * On release the slider value becomes a step relative to pos: pos 2 with the slider at 7 gives
     * showPage(5), which lands on slide 7.
     */
    private void jSliderPageMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jSliderPageMouseReleased
        if (sliderMove) {
            sliderMove = false;
            showPage(jSliderPage.getValue() - pos);
        }
    }//GEN-LAST:event_jSliderPageMouseReleased

    /**
     * During a drag only the page text changes, and only when the value differs from the last one
     * shown; the slide itself loads on release.
     */
    private void jSliderPageMouseDragged(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jSliderPageMouseDragged
        if (sliderMove) {
            int val = jSliderPage.getValue();
            if (sliderVal != val) {
                sliderVal = val;
                jLabelPage.setText(String.format(ResourceBundle.getBundle("org/renvimex/startpage/Bundle").getString("PAGE_D/D"), val, posMax));
            }
        }
    }//GEN-LAST:event_jSliderPageMouseDragged

    /**
     * Failures to open the PDF in the system viewer are logged.
     */
    private void jButtonOpenActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOpenActionPerformed
        // loader.kopirujZBundle() runs first, then the PDF in the directory from data.getHomeDir()
        // is opened with the application the desktop links to that file type.
        loader.kopirujZBundle();
        try {
            Desktop.getDesktop().open(new File(data.getHomeDir() + File.separator + "PD_getting_started.pdf"));
        } catch (Exception e) {
            data.printStackTrace(e);
        }
    }//GEN-LAST:event_jButtonOpenActionPerformed

    /**
     * Both buttons send key presses to testKey, so paging keys work on whichever one has focus.
     */
    private void jButtonLeftKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jButtonLeftKeyPressed
        testKey(evt);
    }//GEN-LAST:event_jButtonLeftKeyPressed

    private void jButtonRightKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jButtonRightKeyPressed
        testKey(evt);
    }//GEN-LAST:event_jButtonRightKeyPressed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButtonDetailHelp;
    private javax.swing.JButton jButtonLeft;
    private javax.swing.JButton jButtonOpen;
    private javax.swing.JButton jButtonRight;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabelPage;
    private javax.swing.JLabel jLabelShow;
    private javax.swing.JLabel jLabelSpaceLeft;
    private javax.swing.JLabel jLabelSpaceLeft1;
    private javax.swing.JPanel jPanelStartPage;
    private javax.swing.JPanel jPanelWhatsNew;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPaneShow;
    private javax.swing.JSlider jSliderPage;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTextPane jTextPaneWhatsNew;
    private javax.swing.JToggleButton jToggleButtonStartup;
    private javax.swing.JToggleButton jToggleButtonStartupWhatsNew;
    // End of variables declaration//GEN-END:variables
    private int pos = 1;
    /**
     * Number of slides; stays 1 until the first componentOpened counts them.
     */
    private int posMax = 1;
    /**
     * True until the first componentOpened, which does the one-time setup.
     */
    private boolean first = true;
    /**
     * The current or last delay thread; null before the first label resize.
     */
    private RefreshThread refreshThread = null;
    /**
     * Stops the two startup toggles from saving while one is mirroring the other.
     */
    private boolean changeOnStartup = true;
    /**
     * Pane size at the last render, which lets showPage(0) skip work when nothing changed.
     */
    private int widthOld = 0;
    private int heightOld = 0;
    /**
     * True between a slider press and its release.
     */
    private boolean sliderMove = false;
    /**
     * Last slider value written to the page text during a drag.
     */
    private int sliderVal = 0;

    /**
     * Runs on each open. Both toggles take the saved startup flag. On the first open only, the
     * slides are counted, the slider range is set, What's New is fetched in the background, and
     * the window closes again if the flag is off; later opens stay open.
     */
    @Override
    public void componentOpened() {
        Boolean startup = data.loadStartup();
        jToggleButtonStartup.setSelected(startup);
        jToggleButtonStartupWhatsNew.setSelected(startup);
        if (first) { // only once
            first = false;
            // Starting at posMax + 1 = 2, it checks each name until one is missing: with slides
            // 001 to 012 present, posMax ends at 12, and a gap in the numbers ends the count
            // there.
            try {
// count the available slides
                while (getClass().getResource(String.format("/org/renvimex/startpage/file/Slide.%03d.png", posMax + 1)) != null) {
                    posMax++;
                }
            } catch (Exception ex) {
                data.printStackTrace(ex);
            }
            jSliderPage.setMinimum(1);
            jSliderPage.setMaximum(posMax);
            // Runs on its own thread so the network read does not hold up opening the window.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readWhatsNew();
                }
            }).start();
            // Only the first open closes on a false startup flag, so reopening later from the
            // Window menu keeps the window.
            if (!startup) {
                close();
            }
        }
        // Replaces the title set in the constructor with the module name from the bundle.
        setName(ResourceBundle.getBundle("org/renvimex/startpage/Bundle").getString("OpenIDE-Module-Name"));
        // Queued so that layout has run and showPage sees the pane's real size.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                showPage(0);
            }
        });
    }

    @Override
    public void componentClosed() {
    }

    /**
     * Each time this window becomes active, every open window whose class name ends with one of
     * the listed names is closed, and for each such match both ProjectData file fields are set to
     * null.
     */
    @Override
    public void componentActivated() {
        for (Mode m : WindowManager.getDefault().getModes()) {
            for (TopComponent tc : WindowManager.getDefault().getOpenedTopComponents(m)) {
                String s = tc.getClass().toString();
                if (s.endsWith("svgpropTopComponent") || s.endsWith("svgcomponentTopComponent")
                    || s.endsWith("VariablesTopComponent") || s.endsWith("VariablesTablesTopComponent") || s.endsWith("layersTopComponent")) {
                    tc.close();
                    ProjectData.VariablesTopComponentFiles = null;
                    ProjectData.VariablesTablesTopComponentFiles = null;
                }
            }
        }
    }

    /**
     * Only a version entry is saved; the current slide is not, so pos starts at 1 in a new
     * instance.
     */
    void writeProperties(java.util.Properties p) {
        p.setProperty("version", "1.0");
    }

    /**
     * The saved version is read but not used.
     */
    void readProperties(java.util.Properties p) {
        p.getProperty("version");
    }

    /**
     * Downloads the What's New text and decodes it as UTF-8, and a non-empty result replaces the
     * pane text. Any connection or read failure is logged and the bundle text stays. The stream is
     * closed in finally, ignoring close errors.
     */
    private void readWhatsNew() {
        URL url;
        URLConnection connection;
        BufferedInputStream bis = null;
        try {
            url = new URL("http://www.scada-vendor.example/downloads/WhatsNew7.txt");
            connection = url.openConnection();
            // Caching is off so each read gets the current server copy.
            connection.setUseCaches(false);
            bis = new BufferedInputStream(connection.getInputStream());
            String text = IOUtils.toString(bis, "UTF-8");
            if (text != null && !text.isEmpty()) {
                try {
                    jTextPaneWhatsNew.setText(text);
                } catch (Exception ex) {
                    data.printStackTrace(ex);
                }
            }
        } catch (Exception ex) {
            data.printStackTrace(ex);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception ex) {
                }
            }
        }
    }
}
