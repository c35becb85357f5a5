/*
 * Shows a modal, screen-high preview of a PrintableExamination drawn on an A4 page, with a button
 * that accepts printing and one that opens a logo dialog. The constructor sizes the window from
 * the display, and the preview panel's paint redraws page 0 at a scale derived from that width on
 * every repaint. setLogoText and setLogoImage pass changes to the document and repaint. Callers
 * check printAccepted() after setVisible(true) returns.
 */
package fenlevio.ui.print;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import fenlevio.Fenlevio;
import fenlevio.ui.FenlevioButton;

public class PrintPreviewAndAdjustment extends JDialog {

    private PrintableExamination examinationDocument;
    private boolean printAccepted = false;
    /**
     * Set once in the constructor from the display size; paint reads preferredWidth to derive its
     * scale.
     */
    int preferredWidth;
    int preferredHeight;
    /**
     * Recomputed at each paint as preferredWidth / 480.
     */
    float scale = 0;

    public PrintPreviewAndAdjustment() {
        this(new javax.swing.JFrame(), "dupa", new PrintableExamination(null, null));
    }

    @SuppressWarnings("LeakingThisInConstructor")
    public PrintPreviewAndAdjustment(javax.swing.JFrame parent, String title, PrintableExamination document) {
        super(parent, title, true);

        setResizable(false);
        // Height is the display height minus the bottom screen inset, and width keeps a 480:750
        // ratio. Example: a 1080 px display with a 40 px bottom inset gives 1040 px high and 480 *
        // 1040 / 750 = 665 px wide; multiplying before the integer division keeps precision.
        DisplayMode dM = parent.getGraphicsConfiguration().getDevice().getDisplayMode();
        int screenWidth = dM.getWidth();
        Insets scrInsets = Toolkit.getDefaultToolkit().getScreenInsets(getGraphicsConfiguration());
        preferredHeight = dM.getHeight() - scrInsets.bottom;
        preferredWidth = 480 * preferredHeight / 750;

        setPreferredSize(new Dimension(preferredWidth, preferredHeight));

        this.examinationDocument = document;

        if (parent != null) {
            Dimension parentSize = parent.getSize();
            Point p = parent.getLocation();
            setLocation(p.x + parentSize.width / 4, p.y + parentSize.height / 4);
        }

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        pack();

        JPanel preview = new javax.swing.JPanel() {

            @Override
            public void paint(Graphics g) {
                super.paint(g);

                // At width 665, scale is about 1.385 and pageScale about 1.039, so the 594.72 pt A4 width
                // draws roughly 618 px wide.
                scale = preferredWidth / 480f;
                float pageScale = 0.75f * scale;

                PageFormat defPage = new java.awt.print.PageFormat();
                defPage.setPaper(getA4Paper());
                defPage.setOrientation(java.awt.print.PageFormat.PORTRAIT);

                // paper
                Graphics2D gg = (Graphics2D) g.create(20, 17, getWidth(), getHeight());
                gg.setColor(Color.black);
                gg.scale(pageScale, pageScale);

                int pageWidth = (int) (defPage.getWidth());
                int pageHeight = (int) (defPage.getHeight());

                gg.fillRect(0, 0, pageWidth, pageHeight);

                Graphics2D page = (Graphics2D) g.create(15, 10, getWidth(), getHeight());
                page.scale(pageScale, pageScale);

                try {
                    // Renders page index 0 only; a PrinterException is just printed, and the
                    // preview then lacks the document.
                    examinationDocument.print(page, defPage, 0);
                } catch (PrinterException pex) {
                    pex.printStackTrace();
                }
                gg.dispose();
                page.dispose();
            }
        };
        preview.setBackground(Color.DARK_GRAY);
        getContentPane().add(preview, BorderLayout.CENTER);

        FenlevioButton bPrint = new FenlevioButton();
        bPrint.setText(Fenlevio.BUNDLE.getString("PrintPreview.printButton.text"));

        bPrint.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The flag is set before hiding so the caller, resumed when the modal dialog
                // hides, sees true; closing with the window button leaves it false.
                printAccepted = true;
                setVisible(false);
                dispose();
            }
        });

        JButton btnLogo = new FenlevioButton();
        btnLogo.setText(Fenlevio.BUNDLE.getString("PrintPreviewAndAdjustment.btnLogo.text"));
        btnLogo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                SetPrintLogoDialog logoDialog = new SetPrintLogoDialog(PrintPreviewAndAdjustment.this, Fenlevio.BUNDLE.getString("PrintPreviewAndAdjustment.logoDialog.tittle"));
                logoDialog.setLocationRelativeTo(PrintPreviewAndAdjustment.this);
                logoDialog.setVisible(true);
            }
        });
        // Buttons sit on the bottom row: logo 172 px at the left, print 170 px at the right, at
        // least 182 px apart, with a gap of at least 748 px above them and 11 px below.
        GroupLayout jPanel1Layout = new javax.swing.GroupLayout(preview);
        preview.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(btnLogo, GroupLayout.PREFERRED_SIZE, 172, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 182, Short.MAX_VALUE)
                .addComponent(bPrint, GroupLayout.PREFERRED_SIZE, 170, GroupLayout.PREFERRED_SIZE)
                .addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap(748, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(bPrint, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)
                .addComponent(btnLogo, GroupLayout.PREFERRED_SIZE, 73, GroupLayout.PREFERRED_SIZE))
                .addGap(11)));

        // This final placement replaces the earlier one near the parent: the dialog is centered
        // horizontally on the parent's screen and pinned to its top edge.
        setLocation(parent.getGraphicsConfiguration().getBounds().x + (screenWidth - preferredWidth) / 2, 0);

    }

    /**
     * Builds a new Paper on each call: 8.26 x 11.69 in at 72 pt per inch is 594.72 x 841.68 pt,
     * and the 16 pt margins leave an imageable area of 562.72 x 809.68 pt.
     */
    private static Paper getA4Paper() {

        Paper paper = new Paper();

        final double paperWidth = 8.26;
        final double paperHeight = 11.69;
        final double margin = 16.0;

        // corresponds to A4
        paper.setSize(paperWidth * 72.0, paperHeight * 72.0);
        paper.setImageableArea(margin, margin, paper.getWidth() - margin * 2, paper.getHeight() - margin * 2);

        return paper;

    }

    public boolean printAccepted() {
        return printAccepted;
    }

    public void setLogoText(String text) {
        examinationDocument.setLogoText(text);
        repaint();
    }

    public void setLogoImage(BufferedImage image) {
        examinationDocument.setLogoImg(image);
        repaint();
    }
}
