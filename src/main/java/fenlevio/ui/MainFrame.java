/*
 * Builds and runs the application's main window, a Spring component holding three cards in one
 * CardLayout: "cardV1" lists patients and examinations, "record" shows the live camera during an
 * examination, and "cardV2" cuts movies and edits frames. Buttons, mouse, keyboard and serial
 * keyboard input are routed to the DataManager, the ImageEditor, the MovieCutSlider and a single
 * shared AviReader, which runPreview, goToMainMenu and openSelectedExamination dispose, replace or
 * reuse. Events from the EventAggregator (patient chosen, selection changed, examination in
 * progress or completed, patient changed) drive the card switches and button states. When the
 * constructor returns early, initMainFrameAfterSpringContext must run after the injected fields
 * are set, because it dereferences them. initSerialKeyboard separately connects the serial
 * keyboard, whose keys arrive in keyEventOccured.
 */
package fenlevio.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.DriverManager;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import resources.FenlevioColors;
import resources.FenlevioDecorations;
import resources.FenlevioFonts;
import resources.FenlevioImages;

import fenlevio.CameraAvailabilityListener;
import fenlevio.CameraFrameProvider;
import fenlevio.CameraService;
import fenlevio.Fenlevio;
import fenlevio.domain.ExaminationData;
import fenlevio.domain.ExaminationType;
import fenlevio.domain.Frame;
import fenlevio.domain.ImageDataProcessing;
import fenlevio.domain.Patient;
import fenlevio.event.Event;
import fenlevio.event.EventAggregator;
import fenlevio.event.EventListener;
import fenlevio.frameio.AsynchronousAVIWriter;
import fenlevio.frameio.AviFrame;
import fenlevio.frameio.AviReader;
import fenlevio.frameio.ImageListener;
import fenlevio.patient.DataManager;
import fenlevio.serial.keyboard.ComCommandExecutor;
import fenlevio.serial.keyboard.ComConnector;
import fenlevio.serial.keyboard.ComEventReceiver;
import fenlevio.serial.keyboard.ComKey;
import fenlevio.tools.AWTEventListener;
import fenlevio.tools.AWTEventQueue;
import fenlevio.tools.ImageEditor;
import fenlevio.tools.JPEGTools;
import fenlevio.tools.UITools;
import fenlevio.ui.dialog.SaveChangesDialog;
import fenlevio.ui.dialog.SaveMovieDialog;
import fenlevio.ui.dialog.SavePhotoDialog;
import fenlevio.ui.print.PrintPreviewAndAdjustment;
import fenlevio.ui.print.PrintableExamination;

@Component
public class MainFrame extends JFrame implements EventListener, CameraAvailabilityListener, ComEventReceiver {
    /**
     * Window whose visible components the serial keyboard navigates and highlights. It starts as
     * this frame and is replaced by each newly activated window in the listener that
     * initSerialKeyboard installs.
     */
    private Window topLevelWindow = this;
    private static final ResourceBundle BUNDL = ResourceBundle.getBundle("fenlevio.ui.messages");
    /**
     * Every text shown by this frame comes from this bundle, which is shared with Fenlevio.
     */
    private static final ResourceBundle BUNDLE = Fenlevio.BUNDLE;

    /**
     * Transparent layer on which the logo is painted while it is dragged from the logo panel.
     * showCardCut makes it visible and showCardMain and showCardRecord hide it.
     */
    private GlassPane glassPane = new GlassPane();
    private static Logger log = LogManager.getLogger();
    /**
     * One logo image, used for both logo labels and for the draggable icon in the logo panel.
     */
    private Image fenlevioLogoImg = FenlevioImages.getEndomasterLogo();
    /**
     * The injected collaborators below are null until they are filled in, either by the container
     * or by mockFrame. initMainFrameAfterSpringContext uses them, so it must not run before that.
     */
    @Autowired
    private CameraFrameProvider cameraFrameProvider;
    @Autowired
    private EventAggregator eventAggregator;
    @Autowired
    private CameraService cameraService;

    /**
     * mockFrame does not create the manager, so without injection it stays null. The init only
     * guards the two panel lookups against null; every handler that uses it assumes it is set.
     */
    @Autowired
    private DataManager manager;

    @Autowired
    private ImageEditor imageEditor;
    /**
     * Holds the cut start, cut end and current frame. The wheel and arrow handlers treat a cut
     * bound of -1 as not set, and the serial encoder moves it through cutSliderChangerThread.
     */
    private MovieCutSlider movieCutSlider;
    private FenlevioButton newPatientButton;

    /**
     * Large edit preview that shows the frame picked by the cut slider or the frames strip.
     * Clipping, clip rectangle and logo placement are set on it.
     */
    private CameraDisplayPanel photoPreviewPanel;
    private JPanel patientCard;
    private JPanel editCard;
    /**
     * Starts a LARYNX examination. It starts disabled and is enabled only while a patient is
     * selected and the webcam is available.
     */
    private FenlevioButton newPharynxExaminationButton = new FenlevioButton();
    /**
     * Preview on the patient card, fed by the reader that runPreview opens. A click or drag
     * toggles play and pause.
     */
    private PreviewDisplay examinationPreview;
    private FenlevioButton deletePatientButton;
    private FenlevioButton deleteExaminationButton;
    private FenlevioButton saveExaminationToButton;
    private FenlevioButton searchPatientButton;
    private FenlevioButton cutMovieRangeWithoutProcessing;
    private FenlevioButton editPatientButton;
    private JLabel patientHistoryTittle;
    private JLabel patientListTittle;
    private JLabel examinationPreviewTittle;
    private JLabel jLblLogo1;
    private JLabel jLblLogo2;
    private JPanel editAndPreviewPanel;
    private JPanel toolsPanel;
    private JPanel jPHistory;
    private JPanel jPPreview;
    private JPanel editPhotoPanel;
    private JScrollPane jScrollPane2;
    private JTextPane jTextPane1;
    /**
     * Strip of movie frames on the edit card. Its enabled state decides whether the wheel and the
     * arrow keys step through frames, so openSelectedExamination disables it for photos.
     */
    private MovieFramesPreview framesDisplayPreview;
    private JPanel mainPanel;
    private JPanel examinationsTreePanel;
    private JPanel patientsPanel;
    private FenlevioButton openExaminationButton;
    private FenlevioButton returnToMainViewButton;
    private JSlider previewSpeedSlider;
    /**
     * Enabled whenever the webcam is available, whether or not a patient is selected.
     */
    private JButton emergencyButton = new FenlevioEmergencyButton();
    /**
     * The one movie reader shared by the patient card preview and the edit card, or null when
     * nothing is open. Methods that replace it dispose the old one first.
     */
    private AviReader aviReader;
    /**
     * Preview on the edit card that plays the selected cut range and is toggled by click or drag.
     */
    private PreviewDisplay movieCutPreview;
    private FenlevioButton saveSelectedImage;
    /**
     * Toggle that marks the cut start. When both it and movieEndBtn are selected, the cut button
     * is enabled.
     */
    private JToggleButton movieStartBtn;
    private JToggleButton movieEndBtn;
    private JTextArea textArea;
    private JPanel recordingPreviewCard;
    private JPanel preview;
    private CameraDisplayPanel cameraRecordPanel;
    private JPanel panel;
    private JPanel panel_1;
    private JButton cancelExamination;
    /**
     * Status panel registered for camera availability. It also receives the serial keyboard
     * battery level.
     */
    private BaseConnectionStatus baseStatus = new BaseConnectionStatus();
    private FenlevioButton printExaminationButton;
    private JScrollPane scrollPane;
    /**
     * Makes brightness, contrast, saturation, clipping and speed mutually exclusive tools. The
     * reset button and its text both read which one is selected.
     */
    private final ButtonGroup buttonGroup = new ButtonGroup();
    private JSlider brightnessSlider;
    private JPanel adjustementPanel;
    private JSlider contrastSlider;
    private JSlider saturationSlider;
    private JPanel empty;
    private JPanel cutPanel;
    private JPanel editPanel;
    private JButton addLogo;
    private JButton saveToPhoto;
    private FenlevioButton sinButton;
    private FenlevioButton resetSelectedFunctionButton;
    private JPanel editCardPanel;
    private JPanel logoPanel;
    private JToggleButton btnClipping;
    private JButton newNasopharynxExamination;
    private JButton btnGoToEdit;
    private JPanel buttonsPanel;
    private JToggleButton btnBrightness;
    private JToggleButton btnContrast;
    private JToggleButton btnSaturation;
    private FenlevioToggleButton stroboFilter;
    private JPanel memoryPanel;
    /**
     * Set by webcamFound and webcamGone and combined with the patient selection when the
     * examination buttons are enabled.
     */
    private boolean webcamAvailable;
    /**
     * Time of the last encoder step in milliseconds. keyEventOccured uses the gap between steps to
     * make the step bigger.
     */
    private long lastEncoderChange;
    /**
     * Tool toggle in buttonGroup that shows the preview speed slider.
     */
    private FenlevioToggleButton btnPrdkoFilmu = new FenlevioToggleButton();
    /**
     * Button that received a synthetic mouse press when ENTER went down, kept until ENTER goes up
     * so the matching release and click go to it.
     */
    private AbstractButton toRelease;
    /**
     * Built during field initialisation. Its constructor starts the thread only when
     * Fenlevio.serial is set.
     */
    private MovieCutChangerThread cutSliderChangerThread = new MovieCutChangerThread();
    /**
     * Null until initSerialKeyboard connects to the port. The changer thread checks for null
     * before requesting battery status.
     */
    private ComCommandExecutor comCommandExecutor;
    /**
     * Shows the current serial channel; channelEventOccured rewrites its number. It is only
     * visible when Fenlevio.serial is set, and a click asks the executor to change channel.
     */
    private JButton btnZmieKana = new FenlevioButton();
    


    /**
     * Starts the window stand-alone. With the property removed, the constructor builds everything
     * through mockFrame.
     */
    public static void main(String[] args) {
        // Loading Fenlevio for its bundle has set mainDirectory, which would leave the frame empty.
        System.getProperties().remove("mainDirectory");
        MainFrame app = new MainFrame();
        app.setVisible(true);
    }

    /**
     * Sets a 1024x768 minimum size. When mainDirectory is set, the constructor returns with an
     * empty frame and leaves the building to initMainFrameAfterSpringContext; otherwise mockFrame
     * builds it at once.
     */
    public MainFrame() {
        
        AWTEventQueue.init();
        setMinimumSize(new Dimension(1024, 768));
        String mainDirectoryLocation = System.getProperty("mainDirectory");
        if (mainDirectoryLocation != null) {
            return;
        }
        
        mockFrame();
        
        
    }

    /**
     * Creates all three cards, wires every listener and subscribes to the application events. Each
     * call adds another window listener, wheel listener and key post-processor, so it must run
     * once per frame.
     */
    public void initMainFrameAfterSpringContext(){
        setGlassPane(glassPane);
        
        // Closing the window first shuts down the database and the camera service, then lets the
        // default handling run.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                shutdownSystem();
                super.windowClosing(e);
            }
        });
        
        jScrollPane2 = new JScrollPane();
        jTextPane1 = new JTextPane();
        mainPanel = new JPanel();
        patientCard = new JPanel();
        patientCard.setOpaque(false);
        JPanel cardV2 = new JPanel();
        cardV2.setOpaque(false);
        
        editCard = new JPanel();
        editCard.setOpaque(false);
        editCard.setLayout(new EditPageLayout());
        
        editPhotoPanel = new AspectRatioPanel();
        editPhotoPanel.setOpaque(false);
        editPhotoPanel.setMaximumSize(new Dimension(Short.MAX_VALUE,Short.MAX_VALUE));
        
        photoPreviewPanel = new CameraDisplayPanel(imageEditor);
        photoPreviewPanel.setPreferredSize(new Dimension(0, 0));
        
        toolsPanel = new JPanel();
        toolsPanel.setOpaque(false);
        toolsPanel.setLocation(365, 11);
        toolsPanel.setBorder(null);
        
        editAndPreviewPanel = new JPanel();
        editAndPreviewPanel.setOpaque(false);
        editAndPreviewPanel.setBorder(null);
        jScrollPane2.setViewportView(jTextPane1);
        
        setTitle(BUNDLE.getString("MainFrame.this.title")); // NOI18N
        
        mainPanel.setBackground(FenlevioColors.otherLightBlue);
        mainPanel.setPreferredSize(new Dimension(1170, 700));
        // The 15-pixel gaps surround every card. showCardMain, showCardEdit and showCardRecord
        // switch by the names "cardV1", "cardV2" and "record".
        CardLayout cardLayout = new CardLayout();
        cardLayout.setVgap(15);
        cardLayout.setHgap(15);
        mainPanel.setLayout(cardLayout);
        
        patientCard.setName("cardV1"); // NOI18N
        patientCard.setPreferredSize(new Dimension(1334, 700));
        mainPanel.add(patientCard, "cardV1");

        cardV2.setName("cardV2"); // NOI18N
        cardV2.setPreferredSize(new Dimension(1216, 738));
        
        editPhotoPanel.setBorder(BorderFactory.createLineBorder(new Color(16, 168, 194), 3));
        photoPreviewPanel.setBorder(BorderFactory.createLineBorder(new Color(16, 168, 194), 3));
        
        GroupLayout jPEditLayout = new GroupLayout(photoPreviewPanel);
        photoPreviewPanel.setLayout(jPEditLayout);
        jPEditLayout.setHorizontalGroup(
            jPEditLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 609, Short.MAX_VALUE)
        );
        jPEditLayout.setVerticalGroup(
            jPEditLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 488, Short.MAX_VALUE)
        );
       
        
        GroupLayout layout2 = new GroupLayout(editPhotoPanel);
        layout2.setHorizontalGroup(
            layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(photoPreviewPanel, GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE)
        );
        layout2.setVerticalGroup(
            layout2.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(photoPreviewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        
        editPhotoPanel.setLayout(layout2);
            
        editAndPreviewPanel.setBackground(new Color(224, 238, 241));
        editAndPreviewPanel.setName("cardCut"); // NOI18N
        
        toolsPanel.setLayout(new BorderLayout(0, 0));
        toolsPanel.add(editAndPreviewPanel);
        
       
        // The strip starts with no reader and is registered with the image editor, so adjustment
        // changes reach the strip.
        framesDisplayPreview = new MovieFramesPreview(null);
        framesDisplayPreview.setOpaque(false);
        framesDisplayPreview.setBounds(0, 582, 1168, 118);
        imageEditor.addAdjustmentListener(framesDisplayPreview);
        framesDisplayPreview.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        framesDisplayPreview.setPreferredSize(new Dimension(476, 140));
        
        mainPanel.add(cardV2, "cardV2");
        
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        
        // Packing here gives the frame its size before the later listeners and cards are added.
        pack();
        // The wheel moves the frames strip one frame per notch within the cut range. Rolling up
        // (negative rotation) steps back only while the current frame is after a set cut start,
        // and rolling down steps forward only while it is before a set cut end. With start 10 and
        // current 10, rolling up does nothing.
        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
              if(framesDisplayPreview.isEnabled()){
            	  if(e.getWheelRotation() < 0){
                	  if(movieCutSlider.getCutStart() != -1 ){
                		  if(movieCutSlider.getCurrentFrame() > movieCutSlider.getCutStart()){
                			  framesDisplayPreview.rotate(-1);
                		  }
                	  }else{
                		  framesDisplayPreview.rotate(-1);
                	  }
                  }else{
                	  if(movieCutSlider.getCutEnd() != -1 ){
                		  if(movieCutSlider.getCurrentFrame() < movieCutSlider.getCutEnd()){
                			  framesDisplayPreview.rotate(1);
                		  }
                	  }
                	  else{
                		  framesDisplayPreview.rotate(1);
                	  }
                  }
                  
              }
              // The event is consumed in every case, including when the strip is disabled, so the
              // wheel never reaches other scrolling components of this frame.
              e.consume(); 
            }
        });
        
        // Registered with the focus manager, so it sees key events from the whole application
        // after normal dispatch. It does nothing while the frames strip is disabled.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(new KeyEventPostProcessor() {
			
        	@Override
			public boolean postProcessKeyEvent(KeyEvent e) {
				if(!framesDisplayPreview.isEnabled()){
					return false;
				}
                // LEFT and RIGHT follow the same cut-range bounds as the wheel, acting only on
                // KEY_PRESSED so a held key repeats while a release does not step again.
                if(e.getKeyCode() == KeyEvent.VK_LEFT && e.getID() == KeyEvent.KEY_PRESSED){
                	if(movieCutSlider.getCutStart() != -1 ){
                		if(movieCutSlider.getCurrentFrame() > movieCutSlider.getCutStart()){
                			framesDisplayPreview.rotate(-1);
                		}
              	  	}else{
              	  		
              	  		framesDisplayPreview.rotate(-1);
              	  	}
                }
                if(e.getKeyCode() == KeyEvent.VK_RIGHT && e.getID() == KeyEvent.KEY_PRESSED){
                	if(movieCutSlider.getCutEnd() != -1 ){
                		if(movieCutSlider.getCurrentFrame() < movieCutSlider.getCutEnd()){
                			framesDisplayPreview.rotate(1);
                		}
                	}
                	else{
                		
                		framesDisplayPreview.rotate(1);
                	}
                }
                
                // In debug builds only, T switches the JPEG mode and repaints the frame so the
                // change shows at once.
                if(Fenlevio.DEBUG && e.getKeyCode() == KeyEvent.VK_T && e.getID() == KeyEvent.KEY_PRESSED){
                	JPEGTools.switchMode();
                	repaint();
                }
                
				// Returning false lets any further post-processors see the event as well.
				return false;
			}
		});
        
        setResizable(true);
        patientCard.setBackground(FenlevioColors.backgroundColor);
        editCard.setBackground(FenlevioColors.backgroundColor);
        toolsPanel.setBackground(FenlevioColors.backgroundColor);
        
        // Live camera view for the record card. It receives frames from the frame provider and
        // draws them through the image editor.
        cameraRecordPanel = new CameraDisplayPanel(eventAggregator);
        cameraFrameProvider.addImageListener(cameraRecordPanel);
        cameraRecordPanel.setImageEditor(imageEditor);
        
        
        // Five columns, the last weighted twice, and five rows of which only row 2 (the patient
        // list, the history and the preview) takes extra height. At preferred size the columns add
        // up to 1200 pixels.
        GridBagLayout gbl_patientCard = new GridBagLayout();
        gbl_patientCard.columnWidths = new int[]{200, 200, 200, 200, 400};
        gbl_patientCard.rowHeights = new int[]{77, 17, 451, 77, 77};
        gbl_patientCard.columnWeights = new double[]{1.0, 1.0, 1.0, 1.0, 2.0};
        gbl_patientCard.rowWeights = new double[]{0.0, 0.0, 1.0, 0.0, 0.0};
        patientCard.setLayout(gbl_patientCard);
        
        newPharynxExaminationButton.setSize(new Dimension(80, 70));
        newPharynxExaminationButton.setMaximumSize(new Dimension(205, 77));
        newPharynxExaminationButton.setMinimumSize(new Dimension(180, 77));
        newPharynxExaminationButton.setPreferredSize(new Dimension(205, 77));
        newPharynxExaminationButton.setEnabled(false);
        newPharynxExaminationButton.setText(BUNDLE.getString("MainFrame.newExaminationButton.text")); // NOI18N
        newPharynxExaminationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Goes through startExamination, which refuses to start without a selected
                // patient.
                startExamination(ExaminationType.LARYNX);
            }
        });
        
        newPatientButton = new FenlevioButton();
        newPatientButton.setMnemonic('p');
        newPatientButton.setSize(new Dimension(80, 70));
        newPatientButton.setMaximumSize(new Dimension(205, 77));
        newPatientButton.setMinimumSize(new Dimension(180, 77));
        newPatientButton.setPreferredSize(new Dimension(205, 77));
        newPatientButton.setText(BUNDLE.getString("MainFrame.newPatientButton.text")); // NOI18N
        
        newPatientButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addNewPatient();
                
            }
        });
        // Row 0 holds the four action buttons in columns 0 to 3 and the logo in column 4. Row 3
        // and row 4 hold the remaining buttons the same way.
        GridBagConstraints gbc_newPatientButton = new GridBagConstraints();
        gbc_newPatientButton.fill = GridBagConstraints.VERTICAL;
        gbc_newPatientButton.insets = new Insets(0, 0, 5, 5);
        gbc_newPatientButton.gridx = 0;
        gbc_newPatientButton.gridy = 0;
        
        patientCard.add(newPatientButton, gbc_newPatientButton);
        searchPatientButton = new FenlevioButton();
        searchPatientButton.setMnemonic('s');
        searchPatientButton.setSize(new Dimension(80, 70));
        searchPatientButton.setMaximumSize(new Dimension(205, 77));
        searchPatientButton.setMinimumSize(new Dimension(180, 77));
        searchPatientButton.setPreferredSize(new Dimension(205, 77));
        searchPatientButton.setText(BUNDLE.getString("MainFrame.searchPatientButton.text")); // NOI18N
        searchPatientButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                searchPatient();
                
            }
        });
        GridBagConstraints gbc_searchPatientButton = new GridBagConstraints();
        gbc_searchPatientButton.fill = GridBagConstraints.VERTICAL;
        gbc_searchPatientButton.insets = new Insets(0, 0, 5, 5);
        gbc_searchPatientButton.gridx = 1;
        gbc_searchPatientButton.gridy = 0;
        
        patientCard.add(searchPatientButton, gbc_searchPatientButton);
        GridBagConstraints gbc_newPharynxExaminationButton = new GridBagConstraints();
        gbc_newPharynxExaminationButton.fill = GridBagConstraints.VERTICAL;
        gbc_newPharynxExaminationButton.insets = new Insets(0, 0, 5, 5);
        gbc_newPharynxExaminationButton.gridx = 2;
        gbc_newPharynxExaminationButton.gridy = 0;
        
        patientCard.add(newPharynxExaminationButton, gbc_newPharynxExaminationButton);
        newNasopharynxExamination = new FenlevioButton();
        newNasopharynxExamination.setEnabled(false);
        newNasopharynxExamination.setPreferredSize(new Dimension(205, 77));
        newNasopharynxExamination.setSize(new Dimension(80, 70));
        newNasopharynxExamination.setMaximumSize(new Dimension(205, 77));
        newNasopharynxExamination.setMinimumSize(new Dimension(180, 77));
        newNasopharynxExamination.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		startExamination(ExaminationType.NASOPHARYNX);
        	}
        });
        newNasopharynxExamination.setText(BUNDLE.getString("MainFrame.newStroboExamination.text"));
        GridBagConstraints gbc_newNasopharynxExamination = new GridBagConstraints();
        gbc_newNasopharynxExamination.fill = GridBagConstraints.VERTICAL;
        gbc_newNasopharynxExamination.insets = new Insets(0, 0, 5, 5);
        gbc_newNasopharynxExamination.gridx = 3;
        gbc_newNasopharynxExamination.gridy = 0;
        patientCard.add(newNasopharynxExamination, gbc_newNasopharynxExamination);
        
        jLblLogo1 = new JLabel();
        jLblLogo1.setLabelFor(patientCard);
        jLblLogo1.setIcon(new ImageIcon(fenlevioLogoImg));
        GridBagConstraints gbc_jLblLogo1 = new GridBagConstraints();
        gbc_jLblLogo1.anchor = GridBagConstraints.NORTHEAST;
        gbc_jLblLogo1.insets = new Insets(0, 0, 5, 0);
        gbc_jLblLogo1.gridx = 4;
        gbc_jLblLogo1.gridy = 0;
        
        patientCard.add(jLblLogo1, gbc_jLblLogo1);
        
        patientListTittle = new JLabel();
        patientListTittle.setHorizontalAlignment(SwingConstants.CENTER);
        patientListTittle.setFont(FenlevioFonts.TITLES_FONT);
        patientListTittle.setForeground(new Color(16, 168, 194));
        patientListTittle.setText(BUNDLE.getString("MainFrame.patientListTittle.text")); // NOI18N
        GridBagConstraints gbc_patientListTittle = new GridBagConstraints();
        gbc_patientListTittle.anchor = GridBagConstraints.NORTH;
        gbc_patientListTittle.fill = GridBagConstraints.HORIZONTAL;
        gbc_patientListTittle.insets = new Insets(0, 0, 5, 5);
        gbc_patientListTittle.gridwidth = 2;
        gbc_patientListTittle.gridx = 0;
        gbc_patientListTittle.gridy = 1;
        
        patientCard.add(patientListTittle, gbc_patientListTittle);
        saveExaminationToButton = new FenlevioButton();
        saveExaminationToButton.setEnabled(false);
        saveExaminationToButton.setPreferredSize(new Dimension(205, 77));
        saveExaminationToButton.setSize(new Dimension(80, 70));
        saveExaminationToButton.setMaximumSize(new Dimension(205, 77));
        saveExaminationToButton.setMinimumSize(new Dimension(180, 77));
        saveExaminationToButton.setText(BUNDLE.getString("MainFrame.saveExaminationToButton.text")); // NOI18N
        saveExaminationToButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exportExaminationAs();
                
            }
        });
        editPatientButton = new FenlevioButton();
        editPatientButton.setEnabled(false);
        editPatientButton.setPreferredSize(new Dimension(205, 77));
        editPatientButton.setSize(new Dimension(80, 70));
        editPatientButton.setMaximumSize(new Dimension(205, 77));
        editPatientButton.setMinimumSize(new Dimension(180, 77));
        editPatientButton.setText(BUNDLE.getString("MainFrame.editPatientButton.text")); // NOI18N
        editPatientButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editPatientPersonalData();
                
            }
        });
        
        patientHistoryTittle = new JLabel();
        patientHistoryTittle.setHorizontalAlignment(SwingConstants.CENTER);
        patientHistoryTittle.setFont(FenlevioFonts.TITLES_FONT);
        patientHistoryTittle.setForeground(new Color(16, 168, 194));
        patientHistoryTittle.setText(BUNDLE.getString("MainFrame.patientHistoryTittle.text")); // NOI18N
        GridBagConstraints gbc_patientHistoryTittle = new GridBagConstraints();
        gbc_patientHistoryTittle.anchor = GridBagConstraints.NORTH;
        gbc_patientHistoryTittle.fill = GridBagConstraints.HORIZONTAL;
        gbc_patientHistoryTittle.insets = new Insets(0, 0, 5, 5);
        gbc_patientHistoryTittle.gridwidth = 2;
        gbc_patientHistoryTittle.gridx = 2;
        gbc_patientHistoryTittle.gridy = 1;
        
        patientCard.add(patientHistoryTittle, gbc_patientHistoryTittle);
        examinationPreviewTittle = new JLabel();
        examinationPreviewTittle.setHorizontalAlignment(SwingConstants.CENTER);
        examinationPreviewTittle.setFont(FenlevioFonts.TITLES_FONT);
        examinationPreviewTittle.setForeground(new Color(16, 168, 194));
        examinationPreviewTittle.setText(BUNDLE.getString("MainFrame.examinationPreviewTittle.text")); // NOI18N
        GridBagConstraints gbc_examinationPreviewTittle = new GridBagConstraints();
        gbc_examinationPreviewTittle.anchor = GridBagConstraints.NORTH;
        gbc_examinationPreviewTittle.fill = GridBagConstraints.HORIZONTAL;
        gbc_examinationPreviewTittle.insets = new Insets(0, 0, 5, 0);
        gbc_examinationPreviewTittle.gridx = 4;
        gbc_examinationPreviewTittle.gridy = 1;
        
        patientCard.add(examinationPreviewTittle, gbc_examinationPreviewTittle);
        
       
        // An empty placeholder is used when no manager exists; otherwise the manager supplies the
        // tree panel.
        examinationsTreePanel = new JPanel();
        if(manager != null){
            examinationsTreePanel = manager.getExaminationsTreePanel();
        }
        
        jPHistory = new JPanel();
        jPHistory.setBorder(BorderFactory.createLineBorder(new Color(16, 168, 194), 3));
        
        examinationsTreePanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

        scrollPane = new JScrollPane();
        scrollPane.setBorder(new TitledBorder(UIManager.getBorder("TitledBorder.border"), BUNDLE.getString("MainFrame.scrollPane.borderTitle"), TitledBorder.CENTER, TitledBorder.TOP, null, new Color(0, 0, 0)));

        textArea = new JTextArea();
        textArea.setEnabled(false);
        textArea.setLineWrap(true);
        scrollPane.setViewportView(textArea);
        // Each key release writes the whole text as the description of the selected examination.
        // setExamDescription keeps the area disabled while no record is selected.
        textArea.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                super.keyReleased(e);
                manager.updateExaminationDescription(textArea.getText());
            }
        });
       
        // As with the tree panel, the manager's panel replaces the placeholder only when a manager
        // exists.
        patientsPanel = new JPanel();
        patientsPanel.setRequestFocusEnabled(false);
        if(manager != null){
            patientsPanel = manager.getPatientsSelectionPanel();
        }
        patientsPanel.setBorder(BorderFactory.createLineBorder(new Color(16, 168, 194), 3));
        GridBagConstraints gbc_patientsPanel = new GridBagConstraints();
        gbc_patientsPanel.fill = GridBagConstraints.BOTH;
        gbc_patientsPanel.insets = new Insets(0, 0, 5, 5);
        gbc_patientsPanel.gridwidth = 2;
        gbc_patientsPanel.gridx = 0;
        gbc_patientsPanel.gridy = 2;
        
        patientCard.add(patientsPanel, gbc_patientsPanel);
       
        textArea.setFont(new Font("Arial", Font.BOLD, 13));
        textArea.setBorder(new BevelBorder(BevelBorder.LOWERED, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY));

        // Stacks the examination tree (298 pixels, fixed) above the description box, which takes
        // the remaining height.
        GroupLayout jPHistoryLayout = new GroupLayout(jPHistory);
        jPHistoryLayout.setHorizontalGroup(jPHistoryLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)
                .addComponent(examinationsTreePanel, GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE));
        jPHistoryLayout.setVerticalGroup(jPHistoryLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(jPHistoryLayout.createSequentialGroup().addComponent(examinationsTreePanel, GroupLayout.PREFERRED_SIZE, 298, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 109, Short.MAX_VALUE)));
        jPHistory.setLayout(jPHistoryLayout);
        GridBagConstraints gbc_jPHistory = new GridBagConstraints();
        gbc_jPHistory.fill = GridBagConstraints.BOTH;
        gbc_jPHistory.insets = new Insets(0, 0, 5, 5);
        gbc_jPHistory.gridwidth = 2;
        gbc_jPHistory.gridx = 2;
        gbc_jPHistory.gridy = 2;
        
        patientCard.add(jPHistory, gbc_jPHistory);
        
        deletePatientButton = new FenlevioButton();
        deletePatientButton.setEnabled(false);
        deletePatientButton.setPreferredSize(new Dimension(205, 77));
        deletePatientButton.setSize(new Dimension(80, 70));
        deletePatientButton.setMaximumSize(new Dimension(205, 77));
        deletePatientButton.setMinimumSize(new Dimension(180, 77));
        deletePatientButton.setText(BUNDLE.getString("MainFrame.deletePatientButton.text")); // NOI18N
        
        deletePatientButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteSelectedPatientAndAllHisExams();
                
            }
        });

        // Keeps the preview at its aspect ratio. It spans rows 2 and 3 of the last column.
        jPPreview = new AspectRatioPanel();
        jPPreview.setBorder(BorderFactory.createLineBorder(new Color(16, 168, 194), 3));
        
        
        examinationPreview = new PreviewDisplay(null);
        examinationPreview.setRequestFocusEnabled(false);
        examinationPreview.setFocusTraversalKeysEnabled(false);
        examinationPreview.setFocusable(false);
        GroupLayout jPExaminationPreviewLayout = new GroupLayout(examinationPreview);
        examinationPreview.setLayout(jPExaminationPreviewLayout);
        jPExaminationPreviewLayout.setHorizontalGroup(
            jPExaminationPreviewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 441, Short.MAX_VALUE)
        );
        jPExaminationPreviewLayout.setVerticalGroup(
            jPExaminationPreviewLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        // A click or a drag toggles play and pause on the patient card preview; plain mouse moves
        // are ignored.
        examinationPreview.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                togglePlayPauseonExaminationPreviewOnMainCard();
            }
        });
        examinationPreview.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                togglePlayPauseonExaminationPreviewOnMainCard();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
            }
        });
        GroupLayout layout6 = new GroupLayout(jPPreview);
        layout6.setHorizontalGroup(
            layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(examinationPreview, GroupLayout.DEFAULT_SIZE, 314, Short.MAX_VALUE)
        );
        layout6.setVerticalGroup(
            layout6.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(examinationPreview, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)
        );
        jPPreview.setLayout(layout6);
        GridBagConstraints gbc_jPPreview = new GridBagConstraints();
        gbc_jPPreview.fill = GridBagConstraints.BOTH;
        gbc_jPPreview.insets = new Insets(0, 0, 5, 0);
        gbc_jPPreview.gridheight = 2;
        gbc_jPPreview.gridx = 4;
        gbc_jPPreview.gridy = 2;
        
        patientCard.add(jPPreview, gbc_jPPreview);
        GridBagConstraints gbc_deletePatientButton = new GridBagConstraints();
        gbc_deletePatientButton.fill = GridBagConstraints.VERTICAL;
        gbc_deletePatientButton.insets = new Insets(0, 0, 5, 5);
        gbc_deletePatientButton.gridx = 0;
        gbc_deletePatientButton.gridy = 3;
        
        patientCard.add(deletePatientButton, gbc_deletePatientButton);
        GridBagConstraints gbc_editPatientButton = new GridBagConstraints();
        gbc_editPatientButton.fill = GridBagConstraints.VERTICAL;
        gbc_editPatientButton.insets = new Insets(0, 0, 5, 5);
        gbc_editPatientButton.gridx = 1;
        gbc_editPatientButton.gridy = 3;
        
        patientCard.add(editPatientButton, gbc_editPatientButton);
        openExaminationButton = new FenlevioButton();
        openExaminationButton.setEnabled(false);
        openExaminationButton.setSize(new Dimension(80, 70));
        openExaminationButton.setMaximumSize(new Dimension(205, 77));
        openExaminationButton.setMinimumSize(new Dimension(180, 77));
        openExaminationButton.setPreferredSize(new Dimension(205, 77));
        openExaminationButton.setText(BUNDLE.getString("MainFrame.openExaminationButton.text")); // NOI18N
        openExaminationButton.setAlignmentY(0);
        openExaminationButton.setFocusable(false);
        openExaminationButton.setHorizontalTextPosition(SwingConstants.CENTER);
        openExaminationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        openExaminationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                openSelectedExamination();
                
            }
        });
        GridBagConstraints gbc_openExaminationButton = new GridBagConstraints();
        gbc_openExaminationButton.fill = GridBagConstraints.VERTICAL;
        gbc_openExaminationButton.insets = new Insets(0, 0, 5, 5);
        gbc_openExaminationButton.gridx = 2;
        gbc_openExaminationButton.gridy = 3;
        
        patientCard.add(openExaminationButton, gbc_openExaminationButton);
        
        GridBagConstraints gbc_saveExaminationToButton = new GridBagConstraints();
        gbc_saveExaminationToButton.fill = GridBagConstraints.VERTICAL;
        gbc_saveExaminationToButton.insets = new Insets(0, 0, 5, 5);
        gbc_saveExaminationToButton.gridx = 3;
        gbc_saveExaminationToButton.gridy = 3;
        
        patientCard.add(saveExaminationToButton, gbc_saveExaminationToButton);
        
        GridBagConstraints gbc_baseStatus = new GridBagConstraints();
        gbc_baseStatus.fill = GridBagConstraints.BOTH;
        gbc_baseStatus.insets = new Insets(0, 0, 0, 5);
        gbc_baseStatus.gridwidth = 2;
        gbc_baseStatus.gridx = 0;
        gbc_baseStatus.gridy = 4;
        
        patientCard.add(baseStatus, gbc_baseStatus);
        
        emergencyButton.setPreferredSize(new Dimension(180,77));
        emergencyButton.setSize(new Dimension(180,77));
        emergencyButton.setMaximumSize(new Dimension(180,77));
        emergencyButton.setMinimumSize(new Dimension(180,77));
        
        emergencyButton.setText(BUNDLE.getString("MainFrame.emergencyButton.text")); // NOI18N
        emergencyButton.setEnabled(false);
        // Asks for an examination type, and only on acceptance adds a patient whose name, surname
        // and PESEL are all "_EMERGENCY". startExamination then uses whatever patient the manager
        // reports as selected and shows the choose-patient message if there is none.
        emergencyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                EmergencyExamimnationTypeDialog dialog = new EmergencyExamimnationTypeDialog();
                dialog.setLocationRelativeTo(MainFrame.this);
                dialog.setVisible(true);
                if (!dialog.isAccepted()) {
                    return;
                }
                Patient patient = new Patient();
                patient.setName("_EMERGENCY");
                patient.setSurname("_EMERGENCY");
                patient.setPesel("_EMERGENCY");
                manager.addPatient(patient);
                
                startExamination(dialog.getSelectedExaminationType());
            }
        });
         
        deleteExaminationButton = new FenlevioButton();
        deleteExaminationButton.setEnabled(false);
        deleteExaminationButton.setSize(new Dimension(80, 70));
        deleteExaminationButton.setMaximumSize(new Dimension(205, 77));
        deleteExaminationButton.setMinimumSize(new Dimension(180, 77));
        deleteExaminationButton.setPreferredSize(new Dimension(205, 77));
        deleteExaminationButton.setText(BUNDLE.getString("MainFrame.deleteExaminationButton.text")); // NOI18N
        deleteExaminationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                deleteSelectedExaminationData();
                
            }
        });
        
        printExaminationButton = new FenlevioButton();
        printExaminationButton.setEnabled(false);
        printExaminationButton.setSize(new Dimension(80, 70));
        printExaminationButton.setMaximumSize(new Dimension(205, 77));
        printExaminationButton.setMinimumSize(new Dimension(180, 77));
        printExaminationButton.setText(BUNDLE.getString("MainFrame.printExaminationButton.text")); // NOI18N
        printExaminationButton.setPreferredSize(new Dimension(205, 77));
        printExaminationButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	// Only a record whose path ends in "jpg" can be printed; otherwise, or with
            	// nothing selected, an information dialog is shown and nothing prints.
            	String selectedExaminationDataFilePath = manager.getSelectedExaminationDataFilePath();
                if (selectedExaminationDataFilePath == null || !selectedExaminationDataFilePath.endsWith("jpg")) {
                	Object[] options = new Object[]{BUNDLE.getString("printExaminationDialog.okBtn.text") };
            		JOptionPane.showOptionDialog(MainFrame.this, BUNDLE.getString("printExaminationDialog.firstChoosePhotoForPrint"), BUNDLE.getString("printExaminationDialog.photoNotChoosed"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0]);
                    return;
                }
                
                PrintableExamination printable = new PrintableExamination(manager, imageEditor);
                // The decision is read from printAccepted after setVisible returns, and only an
                // accepted preview leads to the printer dialog.
                PrintPreviewAndAdjustment print = new PrintPreviewAndAdjustment(MainFrame.this, BUNDLE.getString("printPreview.title"), printable);
                print.setVisible(true);
                boolean printAccepted = print.printAccepted();
                if(printAccepted){
                    printExamination(printable);
                }
                
            }

            // The job is named after the file with ".jpg" removed, so "12_40_500.jpg" becomes
            // "12_40_500". When the system print dialog is cancelled, nothing is printed; a
            // printer failure is only logged.
            private void printExamination(Printable printable) {
                PrinterJob printerJob = PrinterJob.getPrinterJob();
                String selectedExaminationDataFilePath = manager.getSelectedExaminationDataFilePath();                                    
                printerJob.setJobName(new File(selectedExaminationDataFilePath).getName().replace(".jpg", ""));
                if (printerJob.printDialog()) {
                    printerJob.setPrintable(printable);
                    try {
                        printerJob.print();
                    } catch (PrinterException e) {
                        log.error("can't print ", e);
                    }
                }
            }
            
           
        });
        GridBagConstraints gbc_printExaminationButton = new GridBagConstraints();
        gbc_printExaminationButton.fill = GridBagConstraints.VERTICAL;
        gbc_printExaminationButton.insets = new Insets(0, 0, 0, 5);
        gbc_printExaminationButton.gridx = 2;
        gbc_printExaminationButton.gridy = 4;
        
        patientCard.add(printExaminationButton, gbc_printExaminationButton);
        
        
        GridBagConstraints gbc_deleteExaminationButton = new GridBagConstraints();
        gbc_deleteExaminationButton.fill = GridBagConstraints.VERTICAL;
        gbc_deleteExaminationButton.insets = new Insets(0, 0, 0, 5);
        gbc_deleteExaminationButton.gridx = 3;
        gbc_deleteExaminationButton.gridy = 4;
        
        patientCard.add(deleteExaminationButton, gbc_deleteExaminationButton);
        
        GridBagConstraints gbc_emergencyButton = new GridBagConstraints();
        gbc_emergencyButton.fill = GridBagConstraints.VERTICAL;
        gbc_emergencyButton.gridx = 4;
        gbc_emergencyButton.gridy = 4;
        
        patientCard.add(emergencyButton, gbc_emergencyButton);
        
        // EditPageLayout places the frames strip, the photo panel, the tools panel and the cut
        // preview added later.
        editCard.add(framesDisplayPreview);
        editCard.add(editPhotoPanel);
        editCard.add(toolsPanel);
        
        
        // Record card: a left column with the channel button, the camera preview in the middle,
        // and a right column with the free-disk panel and the cancel button.
        recordingPreviewCard = new JPanel();
        recordingPreviewCard.setName("record"); // NOI18N
        mainPanel.add(recordingPreviewCard, "record");
        
        panel_1 = new JPanel();
        panel_1.setMinimumSize(new Dimension(0, 0));
        panel_1.setPreferredSize(new Dimension(340, 685));
        panel_1.setAlignmentY(0.0f);
        panel_1.setAlignmentX(0.0f);
        
        preview = new AspectRatioPanel();
        preview.setBorder(new LineBorder(Color.CYAN, 3));
        cameraRecordPanel.setBorder(null);
        
        GroupLayout layout7 = new GroupLayout(preview);
        layout7.setHorizontalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(cameraRecordPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE));
        layout7.setVerticalGroup(layout7.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(cameraRecordPanel, GroupLayout.DEFAULT_SIZE, 685, Short.MAX_VALUE));
        preview.setLayout(layout7);
       
        
        panel = new JPanel();
        panel.setPreferredSize(new Dimension(340, 685));

       

        cancelExamination = new FenlevioButton();
        cancelExamination.setText(BUNDLE.getString("MainFrame.cancelExamination.text")); // NOI18N
        cancelExamination.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelExamination();
            }
        });
        cancelExamination.setPreferredSize(new Dimension(274, 102));

        FreeSpaceOnDiskPanel freeSpaceOnDiskPanel = new FreeSpaceOnDiskPanel();
        GroupLayout layout8 = new GroupLayout(panel);
        layout8.setHorizontalGroup(
                layout8.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout8.createSequentialGroup().addGap(30).addGroup(layout8.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(freeSpaceOnDiskPanel, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(cancelExamination, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(5)));
        layout8.setVerticalGroup(layout8.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout8.createSequentialGroup().addGap(99).addComponent(freeSpaceOnDiskPanel, GroupLayout.PREFERRED_SIZE, 62, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 375, Short.MAX_VALUE).addComponent(cancelExamination, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addGap(47)));
        panel.setLayout(layout8);
        GroupLayout layout9 = new GroupLayout(recordingPreviewCard);
        layout9.setHorizontalGroup(layout9.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout9.createSequentialGroup().addContainerGap().addComponent(panel_1, GroupLayout.DEFAULT_SIZE, 356, Short.MAX_VALUE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(preview, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE)
                .addGap(5).addComponent(panel, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE).addGap(17)));
        layout9.setVerticalGroup(layout9.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout9.createSequentialGroup().addGap(8).addComponent(panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGap(7)).addGroup(layout9.createSequentialGroup().addGap(5).addGroup(layout9.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(panel_1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 691, Short.MAX_VALUE)
                .addComponent(preview, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addGap(4)));
        
        // Changing channel needs a connected serial keyboard; the button is hidden when
        // Fenlevio.serial is not set.
        btnZmieKana.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		comCommandExecutor.changeChannel();
        	}
        });
        
        btnZmieKana.setVisible(Fenlevio.serial);
        btnZmieKana.setText("Aktualny Kana\u0142:"); // NOI18N
        GroupLayout layout10 = new GroupLayout(panel_1);
        layout10.setHorizontalGroup(
        	layout10.createParallelGroup(Alignment.LEADING)
        		.addGroup(layout10.createSequentialGroup()
        			.addContainerGap()
        			.addComponent(btnZmieKana, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
        			.addContainerGap(183, Short.MAX_VALUE))
        );
        layout10.setVerticalGroup(
        	layout10.createParallelGroup(Alignment.LEADING)
        		.addGroup(layout10.createSequentialGroup()
        			.addContainerGap()
        			.addComponent(btnZmieKana, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)
        			.addContainerGap(604, Short.MAX_VALUE))
        );
        panel_1.setLayout(layout10);
        recordingPreviewCard.setLayout(layout9);

        
        // Given the image editor so playback shows the current adjustments. It sits at fixed
        // bounds inside the edit card.
        movieCutPreview = new PreviewDisplay(imageEditor);
        movieCutPreview.setBorder(new LineBorder(FenlevioColors.borderColor, 3));
        movieCutPreview.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                togglePlayPauseonExaminationPreviewOnCutCard();
            }
        });

        movieCutPreview.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                togglePlayPauseonExaminationPreviewOnCutCard();
            }

            @Override
            public void mouseMoved(MouseEvent e) {
            }
        });
        editCard.add(movieCutPreview);
        movieCutPreview.setBounds(863, 80, 305, 479);
        
        // These five events are handled in onEventOccurred.
        eventAggregator.addEventListener(Event.PATIENT_CHOSEN, this);
        eventAggregator.addEventListener(Event.EXAM_TREE_SELECTION_CHANGED, this);
        eventAggregator.addEventListener(Event.EXAMINATION_COMPLETED, this);
        eventAggregator.addEventListener(Event.EXAMINATION_IN_PROGRESS,  this);
        eventAggregator.addEventListener(Event.PATIENT_CHANGED,  this);
        
        // Row 0 holds the title, the memory panel and the logo, row 1 the cut slider, and row 2
        // the card panel with the cut, edit and logo tools.
        GridBagLayout gbl_editAndPreviewPanel = new GridBagLayout();
        gbl_editAndPreviewPanel.columnWidths = new int[]{103, 145, 180};
        gbl_editAndPreviewPanel.rowHeights = new int[]{93, 59, 415};
        gbl_editAndPreviewPanel.columnWeights = new double[]{1.0, 1.0, 0.0};
        gbl_editAndPreviewPanel.rowWeights = new double[]{1.0, 0.0, 0.0};
        editAndPreviewPanel.setLayout(gbl_editAndPreviewPanel);
        
        JLabel lblPodgldFlimu = new JLabel(BUNDLE.getString("MainFrame.lblPodgldFlimu.text")); // NOI18N
        lblPodgldFlimu.setFont(new Font("SansSerif", Font.BOLD, 14));
        GridBagConstraints gbc_lblPodgldFlimu = new GridBagConstraints();
        gbc_lblPodgldFlimu.gridwidth = 3;
        gbc_lblPodgldFlimu.anchor = GridBagConstraints.SOUTH;
        gbc_lblPodgldFlimu.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblPodgldFlimu.insets = new Insets(0, 20, 5, 5);
        gbc_lblPodgldFlimu.gridx = 0;
        gbc_lblPodgldFlimu.gridy = 0;
        
        editAndPreviewPanel.add(lblPodgldFlimu, gbc_lblPodgldFlimu);
        
        memoryPanel = new JPanel();
        memoryPanel.setOpaque(false);
        memoryPanel.setLayout(null);
        GridBagConstraints gbc_memoryPanel = new GridBagConstraints();
        gbc_memoryPanel.gridwidth = 3;
        gbc_memoryPanel.insets = new Insets(0, 0, 5, 5);
        gbc_memoryPanel.fill = GridBagConstraints.BOTH;
        gbc_memoryPanel.gridx = 0;
        gbc_memoryPanel.gridy = 0;
        
        editAndPreviewPanel.add(memoryPanel, gbc_memoryPanel);
        
        jLblLogo2 = new JLabel();
        jLblLogo2.setIcon(new ImageIcon(fenlevioLogoImg));
        GridBagConstraints gbc_jLblLogo2 = new GridBagConstraints();
        gbc_jLblLogo2.anchor = GridBagConstraints.NORTHEAST;
        gbc_jLblLogo2.insets = new Insets(0, 0, 5, 10);
        gbc_jLblLogo2.gridx = 2;
        gbc_jLblLogo2.gridy = 0;
        
        editAndPreviewPanel.add(jLblLogo2, gbc_jLblLogo2);
        
        movieCutSlider = new MovieCutSlider();
        movieCutSlider.setBorder(UIManager.getBorder("TitledBorder.border"));
        // Each frame the slider reports moves the frames strip to the same index, keeping both in
        // step.
        movieCutSlider.addImageListeners(new ImageListener() {
			
			@Override
			public void processFrame(BufferedImage frame, int currentFrameIndex, int frameCount) {
				framesDisplayPreview.frameChoosen(currentFrameIndex);
			}
		});
        // The full image for the reported index is read from aviReader and shown in the photo
        // panel. If the read fails, it is logged and the frame passed in is shown instead.
        movieCutSlider.setPreviewListener(new ImageListener() {
			
			@Override
			public void processFrame(BufferedImage frame, int currentFrameIndex, int frameCount) {
				try {
					frame = aviReader.getFrames().get(currentFrameIndex).readImage();
				} catch (Throwable e) {
					log.error("can't read frame " + currentFrameIndex, e);
				}
				photoPreviewPanel.processFrame(frame, currentFrameIndex, frameCount);
			}
		});
        movieCutSlider.setLayout(null);
        GridBagConstraints gbc_movieCutSlider = new GridBagConstraints();
        gbc_movieCutSlider.fill = GridBagConstraints.BOTH;
        gbc_movieCutSlider.insets = new Insets(0, 0, 5, 0);
        gbc_movieCutSlider.gridwidth = 3;
        gbc_movieCutSlider.gridx = 0;
        gbc_movieCutSlider.gridy = 1;
        
        editAndPreviewPanel.add(movieCutSlider, gbc_movieCutSlider);
        
        // Cards "cutPanel", "editPanel" and "logoPanel" with 10-pixel gaps; showSubcardCut,
        // showSubcardEdit and addLogo switch between them.
        editCardPanel = new JPanel();
        editCardPanel.setOpaque(false);
        editCardPanel.setLayout(new CardLayout(10, 10));
        
        cutPanel = new JPanel();
        cutPanel.setOpaque(false);
        editCardPanel.add(cutPanel, "cutPanel");
        
        editPanel = new JPanel();
        editCardPanel.add(editPanel, "editPanel");
        editPanel.setLayout(new BorderLayout(0, 0));
        
        JPanel editPanelUp = new JPanel();
        editPanelUp.setMaximumSize(new Dimension(200, 80));
        editPanelUp.setSize(new Dimension(140, 80));
        editPanel.add(editPanelUp);
        editPanelUp.setOpaque(false);
        editPanelUp.setPreferredSize(new Dimension(160, 80));
        editPanelUp.setMinimumSize(new Dimension(135, 80));
        GridBagLayout gbl_editPanelUp = new GridBagLayout();
        gbl_editPanelUp.rowWeights = new double[]{1.0, 0.0, 1.0, 1.0};
        gbl_editPanelUp.columnWidths = new int[]{0, 0, 0};
        gbl_editPanelUp.rowHeights = new int[]{0, 0, 0, 0};
        editPanelUp.setLayout(gbl_editPanelUp);
        
        sinButton = new FenlevioButton();
        // Leaves the edit view the same way as the return button, including the unsaved-changes
        // check in goToMainMenu.
        sinButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                goToMainMenu();
            }
        });
        sinButton.setText(BUNDLE.getString("MainFrame.sinButton.text")); // NOI18N
        sinButton.setSize(new Dimension(140, 80));
        sinButton.setPreferredSize(new Dimension(160, 80));
        sinButton.setMinimumSize(new Dimension(135, 80));
        sinButton.setMaximumSize(new Dimension(200, 80));
        sinButton.setAlignmentX(0.5F);
        GridBagConstraints gbc_btnNewButton_3 = new GridBagConstraints();
        gbc_btnNewButton_3.insets = new Insets(0, 0, 5, 5);
        gbc_btnNewButton_3.gridx = 1;
        gbc_btnNewButton_3.gridy = 0;
        editPanelUp.add(sinButton, gbc_btnNewButton_3);
        
        
        addLogo = new FenlevioButton();
        addLogo.setText(BUNDLE.getString("MainFrame.addLogo.text")); // NOI18N
        // Shows the logo card and turns clipping off on the photo panel while the logo is placed.
        addLogo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                ((CardLayout) editCardPanel.getLayout()).show(editCardPanel, "logoPanel"); // dodaj logo
                photoPreviewPanel.setClipping(false);
            }
        });
        addLogo.setPreferredSize(new Dimension(160, 80));
        addLogo.setMaximumSize(new Dimension(200, 80));
        addLogo.setMinimumSize(new Dimension(135, 80));
        addLogo.setSize(new Dimension(140, 80));
        addLogo.setAlignmentX(0.5F);
        GridBagConstraints gbc_btngDodajLogo = new GridBagConstraints();
        gbc_btngDodajLogo.insets = new Insets(0, 0, 0, 5);
        gbc_btngDodajLogo.gridx = 0;
        gbc_btngDodajLogo.gridy = 3;
        editPanelUp.add(addLogo, gbc_btngDodajLogo);
        
        saveToPhoto = new FenlevioButton();
        saveToPhoto.setText(BUNDLE.getString("MainFrame.saveToPhoto.text")); // NOI18N
        saveToPhoto.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Same action as the save-frame button on the cut panel.
                saveSelectedImage();
            }
        });
        saveToPhoto.setPreferredSize(new Dimension(160, 80));
        saveToPhoto.setMaximumSize(new Dimension(200, 80));
        saveToPhoto.setMinimumSize(new Dimension(135, 80));
        saveToPhoto.setSize(new Dimension(140, 80));
        saveToPhoto.setAlignmentX(0.5F);
        GridBagConstraints gbc_btnNewButton_2 = new GridBagConstraints();
        gbc_btnNewButton_2.insets = new Insets(0, 0, 0, 5);
        gbc_btnNewButton_2.gridx = 1;
        gbc_btnNewButton_2.gridy = 3;
        editPanelUp.add(saveToPhoto, gbc_btnNewButton_2);
        
        JButton saveToMovie = new FenlevioButton();
        saveToMovie.setText(BUNDLE.getString("MainFrame.saveToMovie.text")); // NOI18N
        saveToMovie.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            }
        });
        saveToMovie.setPreferredSize(new Dimension(160, 80));
        saveToMovie.setMaximumSize(new Dimension(200, 80));
        saveToMovie.setMinimumSize(new Dimension(135, 80));
        saveToMovie.setSize(new Dimension(140, 80));
        saveToMovie.setAlignmentX(0.5F);
        GridBagConstraints gbc_btnNewButton_1 = new GridBagConstraints();
        gbc_btnNewButton_1.gridx = 2;
        gbc_btnNewButton_1.gridy = 3;
        editPanelUp.add(saveToMovie, gbc_btnNewButton_1);
        
        buttonsPanel = new JPanel();
        buttonsPanel.setOpaque(false);
        GridBagLayout gbl_buttonsPanel = new GridBagLayout();
        gbl_buttonsPanel.columnWidths = new int[]{0, 0, 0};
        gbl_buttonsPanel.columnWeights = new double[]{1.0, 1.0, 1.0};
        gbl_buttonsPanel.rowHeights = new int[]{0, 0, 0, 0, 0};
        gbl_buttonsPanel.rowWeights = new double[]{1.0, 1.0, 1.0, 1.0, 1.0};
        buttonsPanel.setLayout(gbl_buttonsPanel);
        
        movieStartBtn = new FenlevioToggleButton();
        movieStartBtn.setMnemonic('p');
        movieStartBtn.setMinimumSize(new Dimension(160, 80));
        movieStartBtn.setSize(new Dimension(160, 80));
        movieStartBtn.setMaximumSize(new Dimension(160, 80));
        movieStartBtn.setPreferredSize(new Dimension(160, 80));
        GridBagConstraints gbc_moveStartBtn = new GridBagConstraints();
        gbc_moveStartBtn.weightx = 1.0;
        gbc_moveStartBtn.insets = new Insets(0, 0, 5, 5);
        gbc_moveStartBtn.gridx = 0;
        gbc_moveStartBtn.gridy = 0;
        buttonsPanel.add(movieStartBtn, gbc_moveStartBtn);
        movieStartBtn.setAlignmentX(1.0F);
        movieStartBtn.setText(BUNDLE.getString("MainFrame.movieStartBtn.text")); // NOI18N
        // Selecting it marks the cut start and enables the end toggle, and when the end is also
        // marked it enables cutting. Deselecting it disables cutting, clears the start and stops
        // the reader. In both cases prepareCuttedPartForView then parks the reader on a single
        // frame.
        movieStartBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	if(((JToggleButton) evt.getSource()).isSelected()) {
					movieCutSlider.cutStart();
					aviReader.playRange(movieCutSlider.getCutStart(), movieCutSlider.getCutEnd());
					movieEndBtn.setEnabled(true);
					if (movieEndBtn.isSelected() && movieStartBtn.isSelected()) {
						cutMovieRangeWithoutProcessing.setEnabled(true);
						btnGoToEdit.setEnabled(true);
					}
				} else {
					cutMovieRangeWithoutProcessing.setEnabled(false);
					btnGoToEdit.setEnabled(false);
					movieCutSlider.cancelCutStart();
					aviReader.stop();
					aviReader.playRange(movieCutSlider.getCutStart(), movieCutSlider.getCutEnd());
				}
                prepareCuttedPartForView();
            }

            
            

			// Shows one still frame matching the bounds: the start when both are set, frame 0 when
			// neither is set, the start when only it is above 0, otherwise the end. With start 15
			// and no end, the reader plays 15..15. A start of 0 with no end matches no branch and
			// leaves the range set just before.
			private void prepareCuttedPartForView() {
				if(movieCutSlider.getCutStart() >= 0 && movieCutSlider.getCutEnd() >= 0 ){
                	aviReader.playRange(movieCutSlider.getCutStart(), movieCutSlider.getCutStart());
                    movieCutPreview.setPlayable(true);
                }else if(movieCutSlider.getCutStart() < 0 && movieCutSlider.getCutEnd() < 0 ){
                	aviReader.playRange(0, 0);
                    movieCutPreview.setPlayable(true);
                }else if(movieCutSlider.getCutStart() > 0){
                	aviReader.playRange(movieCutSlider.getCutStart(), movieCutSlider.getCutStart());
                    movieCutPreview.setPlayable(true);
                }else if(movieCutSlider.getCutEnd() > 0){
                	aviReader.playRange(movieCutSlider.getCutEnd(), movieCutSlider.getCutEnd());
                    movieCutPreview.setPlayable(true);
                }
			}
        });

        movieEndBtn = new FenlevioToggleButton();
        movieEndBtn.setMnemonic('k');
        movieEndBtn.setMinimumSize(new Dimension(160, 80));
        movieEndBtn.setSize(new Dimension(160, 80));
        movieEndBtn.setMaximumSize(new Dimension(160, 80));
        movieEndBtn.setPreferredSize(new Dimension(160, 80));
        GridBagConstraints gbc_movieEndBtn = new GridBagConstraints();
        gbc_movieEndBtn.weightx = 1.0;
        gbc_movieEndBtn.insets = new Insets(0, 0, 5, 5);
        gbc_movieEndBtn.gridx = 1;
        gbc_movieEndBtn.gridy = 0;
        buttonsPanel.add(movieEndBtn, gbc_movieEndBtn);
        movieEndBtn.setAlignmentX(1.0F);
        movieEndBtn.setText(BUNDLE.getString("MainFrame.movieEndBtn.text")); // NOI18N
        // Mirror of the start toggle: selecting it marks the cut end and enables cutting when the
        // start is marked; deselecting it clears the end and stops the reader.
        movieEndBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
            	if(((JToggleButton) evt.getSource()).isSelected()) {
					movieCutSlider.cutEnd();
					aviReader.playRange(movieCutSlider.getCutStart(), movieCutSlider.getCutEnd());
					if (movieStartBtn.isSelected()) {
						cutMovieRangeWithoutProcessing.setEnabled(true);
						btnGoToEdit.setEnabled(true);
					}
				} else {
					cutMovieRangeWithoutProcessing.setEnabled(false);
					btnGoToEdit.setEnabled(false);
					movieCutSlider.cancelCutEnd();
					aviReader.stop();
					aviReader.playRange(movieCutSlider.getCutStart(), movieCutSlider.getCutEnd());
				}
                // Same still-frame choice as prepareCuttedPartForView in the start toggle's
                // listener, written out here.
                if(movieCutSlider.getCutStart() >= 0 && movieCutSlider.getCutEnd() >= 0 ){
                	aviReader.playRange(movieCutSlider.getCutStart(), movieCutSlider.getCutStart());
                    movieCutPreview.setPlayable(true);
                }else if(movieCutSlider.getCutStart() < 0 && movieCutSlider.getCutEnd() < 0 ){
                	aviReader.playRange(0, 0);
                    movieCutPreview.setPlayable(true);
                }else if(movieCutSlider.getCutStart() > 0){
                	aviReader.playRange(movieCutSlider.getCutStart(), movieCutSlider.getCutStart());
                    movieCutPreview.setPlayable(true);
                }else if(movieCutSlider.getCutEnd() > 0){
                	aviReader.playRange(movieCutSlider.getCutEnd(), movieCutSlider.getCutEnd());
                    movieCutPreview.setPlayable(true);
                }
            }
        });
        
        btnGoToEdit = new FenlevioButton();
        
        
        btnGoToEdit.setText("Przejd\u017a do edycji");
        
        cutMovieRangeWithoutProcessing = new FenlevioButton();
        cutMovieRangeWithoutProcessing.setMnemonic('f');
        cutMovieRangeWithoutProcessing.setEnabled(false);
        cutMovieRangeWithoutProcessing.setMinimumSize(new Dimension(160, 80));
        cutMovieRangeWithoutProcessing.setSize(new Dimension(160, 80));
        cutMovieRangeWithoutProcessing.setMaximumSize(new Dimension(160, 80));
        cutMovieRangeWithoutProcessing.setPreferredSize(new Dimension(160, 80));
        GridBagConstraints gbc_cutMovieRangeWithoutProcessing = new GridBagConstraints();
        gbc_cutMovieRangeWithoutProcessing.weightx = 1.0;
        gbc_cutMovieRangeWithoutProcessing.insets = new Insets(0, 0, 5, 0);
        gbc_cutMovieRangeWithoutProcessing.gridx = 2;
        gbc_cutMovieRangeWithoutProcessing.gridy = 0;
        buttonsPanel.add(cutMovieRangeWithoutProcessing, gbc_cutMovieRangeWithoutProcessing);
        cutMovieRangeWithoutProcessing.setAlignmentX(1.0F);
        cutMovieRangeWithoutProcessing.setText(BUNDLE.getString("MainFrame.cutAndGoToEdit.text")); // NOI18N
        // Cutting runs on a new thread, so the frame-copy loop does not hold the event thread
        // while the progress bar updates.
        cutMovieRangeWithoutProcessing.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cutAndSaveSelectedRangeFromMovieAsync();
                
            }
            
            
        });
        
        btnBrightness = new FenlevioToggleButton("Jasno\u015b\u0107");
        GridBagConstraints gbc_btnJasno = new GridBagConstraints();
        gbc_btnJasno.insets = new Insets(0, 0, 5, 5);
        gbc_btnJasno.gridx = 0;
        gbc_btnJasno.gridy = 1;
        buttonsPanel.add(btnBrightness, gbc_btnJasno);
        btnBrightness.setOpaque(true);
        // Deselection is ignored. On selection, the reset text is updated, the brightness slider
        // card is shown and clipping is turned off; contrast, saturation and speed below follow
        // the same pattern with their own card.
        btnBrightness.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	if(!((AbstractButton) e.getSource()).isSelected()){
            		return;
            	}
                setResetButtonText();
                ((CardLayout) adjustementPanel.getLayout()).show(adjustementPanel, "brightness");
                photoPreviewPanel.setClipping(false);
            }
        });
        btnBrightness.setSize(new Dimension(140, 80));
        btnBrightness.setMaximumSize(new Dimension(200, 80));
        btnBrightness.setMinimumSize(new Dimension(160, 80));
        btnBrightness.setPreferredSize(new Dimension(160, 80));
        btnBrightness.setAlignmentX(0.5F);
        buttonGroup.add(btnBrightness);
        
        btnContrast = new FenlevioToggleButton("Kontrast");
        GridBagConstraints gbc_btnKontrast = new GridBagConstraints();
        gbc_btnKontrast.insets = new Insets(0, 0, 5, 5);
        gbc_btnKontrast.gridx = 1;
        gbc_btnKontrast.gridy = 1;
        buttonsPanel.add(btnContrast, gbc_btnKontrast);
        btnContrast.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	if(!((AbstractButton) e.getSource()).isSelected()){
            		return;
            	}
                setResetButtonText();
                ((CardLayout) adjustementPanel.getLayout()).show(adjustementPanel, "contrast");
                photoPreviewPanel.setClipping(false);
            }
        });
        btnContrast.setSize(new Dimension(140, 80));
        btnContrast.setMaximumSize(new Dimension(200, 80));
        btnContrast.setMinimumSize(new Dimension(160, 80));
        btnContrast.setPreferredSize(new Dimension(160, 80));
        btnContrast.setAlignmentX(0.5F);
        buttonGroup.add(btnContrast);

        btnSaturation = new FenlevioToggleButton("Barwa");
        GridBagConstraints gbc_btnBarwa = new GridBagConstraints();
        gbc_btnBarwa.insets = new Insets(0, 0, 5, 0);
        gbc_btnBarwa.gridx = 2;
        gbc_btnBarwa.gridy = 1;
        buttonsPanel.add(btnSaturation, gbc_btnBarwa);
        btnSaturation.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	if(!((AbstractButton) e.getSource()).isSelected()){
            		return;
            	}
                setResetButtonText();
                ((CardLayout) adjustementPanel.getLayout()).show(adjustementPanel, "saturation");
                photoPreviewPanel.setClipping(false);
            }
        });
        btnSaturation.setSize(new Dimension(140, 80));
        btnSaturation.setMaximumSize(new Dimension(200, 80));
        btnSaturation.setMinimumSize(new Dimension(160, 80));
        btnSaturation.setPreferredSize(new Dimension(160, 80));
        btnSaturation.setAlignmentX(0.5F);
        buttonGroup.add(btnSaturation);
        
        adjustementPanel = new JPanel();
        GridBagConstraints gbc_jPAdjustementPanel = new GridBagConstraints();
        gbc_jPAdjustementPanel.fill = GridBagConstraints.HORIZONTAL;
        gbc_jPAdjustementPanel.gridwidth = 3;
        gbc_jPAdjustementPanel.insets = new Insets(0, 0, 5, 0);
        gbc_jPAdjustementPanel.gridx = 0;
        gbc_jPAdjustementPanel.gridy = 2;
        buttonsPanel.add(adjustementPanel, gbc_jPAdjustementPanel);
        adjustementPanel.setOpaque(false);
        adjustementPanel.setLayout(new CardLayout(0, 0));
        
        empty = new JPanel();
        adjustementPanel.add(empty, "empty");
        empty.setOpaque(false);
        
        // These three sliders run from -100 to the default maximum of 100 and start at 0. Their
        // change listeners send the value to the image editor.
        brightnessSlider = new JSlider();
        brightnessSlider.setFocusTraversalKeysEnabled(false);
        brightnessSlider.setFocusable(false);
        adjustementPanel.add(brightnessSlider, "brightness");
        brightnessSlider.setValue(0);
        brightnessSlider.setMinimum(-100);
        brightnessSlider.setSize(new Dimension(10, 10));
        brightnessSlider.setPreferredSize(new Dimension(10, 10));
        brightnessSlider.setMinimumSize(new Dimension(10, 10));
        
        contrastSlider = new JSlider();
        contrastSlider.setFocusable(false);
        contrastSlider.setFocusTraversalKeysEnabled(false);
        contrastSlider.setMinimum(-100);
        contrastSlider.setValue(0);
        adjustementPanel.add(contrastSlider, "contrast");
        
        saturationSlider = new JSlider();
        saturationSlider.setFocusTraversalKeysEnabled(false);
        saturationSlider.setFocusable(false);
        saturationSlider.setValue(0);
        saturationSlider.setMinimum(-100);
        adjustementPanel.add(saturationSlider, "saturation");
        
        // Frames-per-second slider from 7 to 30 that starts at 20. The value is set before the
        // maximum, which is legal because the default maximum is still 100 at that point.
        previewSpeedSlider = new JSlider();
        adjustementPanel.add(previewSpeedSlider, "speed");
        
        
        
        previewSpeedSlider.setFocusable(false);
        previewSpeedSlider.setSize(new Dimension(200, 23));
        previewSpeedSlider.setMaximumSize(new Dimension(160, 80));
        previewSpeedSlider.setMinimumSize(new Dimension(200, 23));
        previewSpeedSlider.setAlignmentY(1.0f);
        previewSpeedSlider.setValue(20);
        previewSpeedSlider.setMaximum(30);
        previewSpeedSlider.setMinimum(7);
        previewSpeedSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                int mov = ((JSlider) e.getSource()).getValue();
                // The reader can be null when no examination is open, so the speed is then only
                // kept in the slider.
                if (aviReader != null) {
                    aviReader.setFramesPerSec(mov);
                }
            }
        });
        previewSpeedSlider.setBorder(null);
        contrastSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int mov = ((JSlider) e.getSource()).getValue();
                imageEditor.adjustContrastLevel(mov);
                // Keeps the text before the first "<br/>" and appends the new value, so repeated
                // changes do not pile up. With text "X<br/>5" and value -12, it becomes
                // "X<br/>-12".
                btnContrast.setText(btnContrast.getText().split("<br/>")[0] + "<br/>" + mov);
            }
        });
        saturationSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int mov = ((JSlider) e.getSource()).getValue();
                imageEditor.adjustColorsLevel(mov);
                btnSaturation.setText(btnSaturation.getText().split("<br/>")[0] + "<br/>" + mov);
            }
        });
        brightnessSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int mov = ((JSlider) e.getSource()).getValue();
                imageEditor.adjustBrightnessLevel(mov);
                btnBrightness.setText(btnBrightness.getText().split("<br/>")[0] + "<br/>" + mov);
            }
        });
        
        cutPanel.setLayout(new BorderLayout(0, 0));
        cutPanel.add(buttonsPanel, BorderLayout.CENTER);
        
        btnClipping = new FenlevioToggleButton("Kadrowanie");
        GridBagConstraints gbc_btnKadrowanie = new GridBagConstraints();
        gbc_btnKadrowanie.insets = new Insets(0, 0, 5, 5);
        gbc_btnKadrowanie.gridx = 0;
        gbc_btnKadrowanie.gridy = 3;
        buttonsPanel.add(btnClipping, gbc_btnKadrowanie);
        // The reset text is updated before the selection check, so deselecting clipping also
        // changes it. On selection, clipping turns on and the adjustment card goes empty.
        btnClipping.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setResetButtonText();
                if(!((AbstractButton) e.getSource()).isSelected()){
            		return;
            	}
                photoPreviewPanel.setClipping(true);
                emptyAdjustementPanel();
            }
        });
        btnClipping.setSize(new Dimension(140, 80));
        btnClipping.setMaximumSize(new Dimension(200, 80));
        btnClipping.setMinimumSize(new Dimension(160, 80));
        btnClipping.setPreferredSize(new Dimension(160, 80));
        btnClipping.setAlignmentX(0.5F);
        buttonGroup.add(btnClipping);
        
        resetSelectedFunctionButton = new FenlevioButton();
        // Resets only the selected tool: a new clip rectangle, 0 for contrast, brightness or
        // saturation, or 25 frames per second for the speed. 25 differs from the slider's starting
        // value of 20.
        resetSelectedFunctionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                if (btnClipping.isSelected()) {
                    photoPreviewPanel.setClip(new ProportionalRectangle());
                } else if (btnContrast.isSelected()) {
                    contrastSlider.setValue(0);
                } else if (btnBrightness.isSelected()) {
                    brightnessSlider.setValue(0);
                } else if (btnSaturation.isSelected()){
                    saturationSlider.setValue(0);
                }
                else if(btnPrdkoFilmu.isSelected()){
                	previewSpeedSlider.setValue(25);
                }
            }
        });
        GridBagConstraints gbc_btnResetSelected = new GridBagConstraints();
        gbc_btnResetSelected.insets = new Insets(0, 0, 5, 5);
        gbc_btnResetSelected.gridx = 1;
        gbc_btnResetSelected.gridy = 3;
        buttonsPanel.add(resetSelectedFunctionButton, gbc_btnResetSelected);
        // No tool is selected yet, so the reset button starts with the no-function text.
        setResetButtonText();
 
        resetSelectedFunctionButton.setSize(new Dimension(160, 80));
        resetSelectedFunctionButton.setPreferredSize(new Dimension(160, 80));
        resetSelectedFunctionButton.setMinimumSize(new Dimension(160, 80));
        resetSelectedFunctionButton.setMaximumSize(new Dimension(160, 80));
        resetSelectedFunctionButton.setIconTextGap(1);
        resetSelectedFunctionButton.setHorizontalTextPosition(SwingConstants.CENTER);
        buttonGroup.add(btnPrdkoFilmu);
        
        btnPrdkoFilmu.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	if(!((AbstractButton) e.getSource()).isSelected()){
            		return;
            	}
                setResetButtonText();
                ((CardLayout) adjustementPanel.getLayout()).show(adjustementPanel, "speed");
                photoPreviewPanel.setClipping(false);
            }
        });
        btnPrdkoFilmu.setText("Pr\u0119dko\u015b\u0107 filmu");
        
               
        btnPrdkoFilmu.setMaximumSize(new Dimension(160, 80));
        btnPrdkoFilmu.setPreferredSize(new Dimension(160, 80));
        btnPrdkoFilmu.setMinimumSize(new Dimension(160, 80));
        GridBagConstraints gbc_btnPrdkoFilmu = new GridBagConstraints();
        gbc_btnPrdkoFilmu.insets = new Insets(0, 0, 5, 0);
        gbc_btnPrdkoFilmu.gridx = 2;
        gbc_btnPrdkoFilmu.gridy = 3;
        buttonsPanel.add(btnPrdkoFilmu, gbc_btnPrdkoFilmu);
        
        saveSelectedImage = new FenlevioButton();
        saveSelectedImage.setMnemonic('z');
        saveSelectedImage.setMinimumSize(new Dimension(160, 80));
        saveSelectedImage.setSize(new Dimension(160, 80));
        saveSelectedImage.setMaximumSize(new Dimension(160, 80));
        GridBagConstraints gbc_btnSaveSelectedImage = new GridBagConstraints();
        gbc_btnSaveSelectedImage.weightx = 1.0;
        gbc_btnSaveSelectedImage.insets = new Insets(0, 0, 0, 5);
        gbc_btnSaveSelectedImage.gridx = 0;
        gbc_btnSaveSelectedImage.gridy = 4;
        buttonsPanel.add(saveSelectedImage, gbc_btnSaveSelectedImage);
        saveSelectedImage.setText(BUNDLE.getString("MainFrame.saveSelectedImage.text")); // NOI18N
        saveSelectedImage.setPreferredSize(new Dimension(160, 80));
        saveSelectedImage.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                saveSelectedImage();
                
            }
        });
        
        stroboFilter = new FenlevioToggleButton();
        stroboFilter.setMnemonic('s');
        stroboFilter.setText(BUNDLE.getString("MainFrame.stroboFilter.text")); // NOI18N
        stroboFilter.setFocusable(false);
        stroboFilter.setSize(new Dimension(160, 80));
        stroboFilter.setMaximumSize(new Dimension(160, 80));
        stroboFilter.setMinimumSize(new Dimension(160, 80));
        stroboFilter.setPreferredSize(new Dimension(160, 80));
        GridBagConstraints gbc_stroboFilter = new GridBagConstraints();
        gbc_stroboFilter.weightx = 1.0;
        gbc_stroboFilter.insets = new Insets(0, 0, 0, 5);
        gbc_stroboFilter.gridx = 1;
        gbc_stroboFilter.gridy = 4;
        buttonsPanel.add(stroboFilter, gbc_stroboFilter);
        stroboFilter.setAlignmentY(1.0f);
        // Strobe filtering is switched in the image editor, and the cut preview is repainted so
        // the change shows without waiting for the next frame.
        stroboFilter.addActionListener(new ActionListener() {
        	
        	public void actionPerformed(ActionEvent evt) {
        		boolean selected = ((JToggleButton) evt.getSource()).isSelected();
        		imageEditor.setStroboFilteringOn(selected);
        		movieCutPreview.repaint();
        	}
        });
        returnToMainViewButton = new FenlevioButton();
        returnToMainViewButton.setMnemonic('m');
        returnToMainViewButton.setMinimumSize(new Dimension(160, 80));
        returnToMainViewButton.setSize(new Dimension(160, 80));
        returnToMainViewButton.setMaximumSize(new Dimension(160, 80));
        GridBagConstraints gbc_returnToMainViewButton = new GridBagConstraints();
        gbc_returnToMainViewButton.weightx = 1.0;
        gbc_returnToMainViewButton.gridx = 2;
        gbc_returnToMainViewButton.gridy = 4;
        buttonsPanel.add(returnToMainViewButton, gbc_returnToMainViewButton);
        returnToMainViewButton.setAlignmentX(0.5F);
        returnToMainViewButton.setPreferredSize(new Dimension(160, 80));
        returnToMainViewButton.setText(BUNDLE.getString("MainFrame.returnToMainViewButton.text_1")); // NOI18N
        // Leaves through goToMainMenu, which can ask about unsaved changes and can stay on the
        // edit card.
        returnToMainViewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                goToMainMenu();
                
            }
        });
        
        logoPanel = new JPanel();
        editCardPanel.add(logoPanel, "logoPanel");
        
        JButton btnPrzegldaj = new JButton(BUNDLE.getString("MainFrame.btnPrzegldaj.text"));
        btnPrzegldaj.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		
        	}
        });
        JScrollPane scrollPane = new JScrollPane();
        final JLabel iconLabel = new JLabel();
        iconLabel.setBounds(40,40,fenlevioLogoImg.getWidth(null),fenlevioLogoImg.getHeight(null));
        iconLabel.setIcon(new ImageIcon(fenlevioLogoImg));
        
        // While dragging, the label is painted on the glass pane centred on the pointer: half the
        // label's width and height are subtracted before conversion. For a 120x60 label and a
        // pointer at (70, 40) inside it, the point converted is (10, 10).
        iconLabel.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				JComponent source = (JComponent) e.getSource();
				Point converted = SwingUtilities.convertPoint(source, e.getPoint().x - source.getWidth() / 2, e.getPoint().y - source.getHeight() / 2, glassPane);
				glassPane.drawElement(source, converted);
			}
		});
        iconLabel.addMouseListener(new MouseAdapter() {
        	public void mouseReleased(MouseEvent e) {
        		// On release, the label taken from the glass pane is painted into an RGB image.
        		// Its position is converted into editPhotoPanel coordinates and handed to the
        		// photo panel, and then the glass pane is cleared. A click without a drag leaves the
        		// glass pane empty and does nothing.
        		JLabel logo = (JLabel) glassPane.getElement();
        		if (logo == null) {
        			return;
        		}
        		BufferedImage bufLogo = new BufferedImage(logo.getWidth(), logo.getHeight(), BufferedImage.TYPE_INT_RGB);
        		logo.paint(bufLogo.getGraphics());
        		Point pointInGlassPane = glassPane.getElementPosition();
        		Point photoPoint = SwingUtilities.convertPoint(glassPane, pointInGlassPane, editPhotoPanel);
        		photoPreviewPanel.setLogo(bufLogo, photoPoint);
        		glassPane.drawElement(null, null);
        	}
        	public void mouseExited(MouseEvent e) {
        		iconLabel.setBorder(null);
        	}
        	public void mouseEntered(MouseEvent e) {
        		iconLabel.setBorder(new LineBorder(FenlevioColors.basicColor, 2));
        	}
        });
        JPanel iconPanel = new JPanel();
        iconPanel.add(iconLabel);
        scrollPane.setViewportView(iconPanel);
        
        // Ranges from 10 to the default maximum of 100, so the logo alpha never goes below 0.1. It
        // starts at maximum times the current alpha (0.5 gives 50), and a value of 30 sets alpha
        // 0.3.
        JSlider logoTransparencySlider = new JSlider();
        logoTransparencySlider.setMinimum(10);
        logoTransparencySlider.setBorder(new TitledBorder(null, BUNDLE.getString("MainFrame.logoTransparencySlider.borderTitle"), TitledBorder.LEADING, TitledBorder.TOP, null, null));
        logoTransparencySlider.setValue((int)(logoTransparencySlider.getMaximum() * imageEditor.getLogoAlpha()));
        logoTransparencySlider.addChangeListener(new ChangeListener() {
  			public void stateChanged(ChangeEvent e) {
  				JSlider s = (JSlider) e.getSource();
  				imageEditor.setLogoAlpha((float)s.getValue() / s.getMaximum());
  			}
  		});
        JButton btnBack = new JButton(BUNDLE.getString("MainFrame.backToEdit.text"));
        btnBack.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		showSubcardEdit();
        	}
        });
        GroupLayout gl_logoPanel = new GroupLayout(logoPanel);
        gl_logoPanel.setHorizontalGroup(
        	gl_logoPanel.createParallelGroup(Alignment.TRAILING)
        		.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE)
        		.addGroup(gl_logoPanel.createSequentialGroup()
        			.addComponent(logoTransparencySlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        			.addContainerGap())
        		.addGroup(gl_logoPanel.createSequentialGroup()
        			.addComponent(btnBack)
        			.addPreferredGap(ComponentPlacement.RELATED, 236, Short.MAX_VALUE)
        			.addComponent(btnPrzegldaj)
        			.addContainerGap())
        );
        gl_logoPanel.setVerticalGroup(
        	gl_logoPanel.createParallelGroup(Alignment.LEADING)
        		.addGroup(gl_logoPanel.createSequentialGroup()
        			.addContainerGap()
        			.addGroup(gl_logoPanel.createParallelGroup(Alignment.BASELINE)
        				.addComponent(btnPrzegldaj)
        				.addComponent(btnBack))
        			.addGap(5)
        			.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)
        			.addPreferredGap(ComponentPlacement.RELATED)
        			.addComponent(logoTransparencySlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        logoPanel.setLayout(gl_logoPanel);
        
        GridBagConstraints gbc_editCardPanel = new GridBagConstraints();
        gbc_editCardPanel.weighty = 1.0;
        gbc_editCardPanel.weightx = 1.0;
        gbc_editCardPanel.fill = GridBagConstraints.BOTH;
        gbc_editCardPanel.gridwidth = 3;
        gbc_editCardPanel.gridx = 0;
        gbc_editCardPanel.gridy = 2;
        editAndPreviewPanel.add(editCardPanel, gbc_editCardPanel);
        
        
        // Each clip chosen on the photo panel is passed straight to the image editor.
        photoPreviewPanel.setClipListener(new ClipListener() {
            public void clipSelected(ProportionalRectangle clipRect) {
                imageEditor.adjustClip(clipRect);
            }
        });
        
        JLabel lblNewLabel = new JLabel(BUNDLE.getString("MainFrame.label.text")); // NOI18N
        lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
        lblNewLabel.setFont(FenlevioFonts.TITLES_FONT);
        lblNewLabel.setForeground(FenlevioColors.borderColor);
        lblNewLabel.setBorder(null);
        
        JLabel lblFilm = new JLabel(BUNDLE.getString("MainFrame.lblFilm.text")); // NOI18N
        lblFilm.setHorizontalAlignment(SwingConstants.CENTER);
        lblFilm.setFont(FenlevioFonts.TITLES_FONT);
        lblFilm.setForeground(FenlevioColors.borderColor);
        lblFilm.setBorder(null);
        // cardV2 shows two titles above the edit card, which takes all the remaining space.
        GroupLayout gl_panel = new GroupLayout(cardV2);
        gl_panel.setHorizontalGroup(
            gl_panel.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addGroup(gl_panel.createSequentialGroup()
                    .addComponent(lblNewLabel, GroupLayout.PREFERRED_SIZE, 336, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED, 455, Short.MAX_VALUE)
                    .addComponent(lblFilm, GroupLayout.PREFERRED_SIZE, 343, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
                .addComponent(editCard, GroupLayout.DEFAULT_SIZE, 1140, Short.MAX_VALUE)
        );
        gl_panel.setVerticalGroup(
            gl_panel.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(gl_panel.createSequentialGroup()
                    .addGroup(gl_panel.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(lblFilm)
                        .addComponent(lblNewLabel))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(editCard, GroupLayout.DEFAULT_SIZE, 674, Short.MAX_VALUE)
                    .addContainerGap())
        );
        cardV2.setLayout(gl_panel);
        // Camera availability goes to the status panel and to this frame, whose webcamFound and
        // webcamGone enable the examination buttons. Without a camera service neither is
        // registered.
        if (cameraService != null) {
            cameraService.addCameraAvailabilityListener(this.baseStatus);
            cameraService.addCameraAvailabilityListener(this);
        }
     }
    
    
    /**
     * Listens to window activations across the application, then connects to the serial port with
     * this frame as the receiver. A failed connection is only logged; the activation listener
     * stays installed.
     */
    public void initSerialKeyboard(){
    	try {
    		AWTEventQueue.addEventListener(new AWTEventListener() {
    			@Override
    			public void onAWTEvent(AWTEvent event) {
    				if (event.getID() == WindowEvent.WINDOW_ACTIVATED) {
    					WindowEvent evt = (WindowEvent) event;
    					// These components still come from the previous window, because
    					// topLevelWindow is updated only below, so the highlight is cleared there
    					// before moving to the new window.
    					List<JComponent> components = getVisibleComponents();
    					if (components.size() > 0) {
    						JComponent c = components.get(0);
    						if (c instanceof SinButton) {
    							SinButton sBtn = (SinButton) c;
    							sBtn.setHighlighted(false);
    							sBtn.repaint();
    						} else if (c instanceof JButton) {
    							JButton jBtn = (JButton) c;
    							jBtn.setFocusPainted(false);
    							jBtn.repaint();
    						}
    					}
    					else {
    						log.debug("No highlighted button in deactivated window");
    					}
    					topLevelWindow = evt.getWindow();
    					log.debug("Top level window is: " + topLevelWindow);
    					reselectFocusedComponentForSerialKeyboard();
    				}

    			}
    		}, WindowEvent.class);
    		comCommandExecutor = ComConnector.connectToComPort(this);
    	} catch (Throwable e) {
    		log.error("Can't connect to serial keyboard", e);
    	}
    }

	/**
	 * The first visible component of the current window gets the keyboard highlight: a SinButton
	 * through its own flag, a plain JButton through focus painting.
	 */
	private void reselectFocusedComponentForSerialKeyboard() {
		List<JComponent> components = UITools.getVisibleComponents(topLevelWindow);
		if (components.size() > 0) {
			JComponent c = components.get(0);
			if (c instanceof SinButton) {
				SinButton sb = (SinButton) c;
				sb.setHighlighted(true);
				sb.repaint();
			} else if (c instanceof JButton) {
				JButton jb = (JButton) c;
				jb.setFocusPainted(true);
				jb.repaint();
			}
		} else {
			log.debug("No highlighted button in activated window");
		}
	}
    
    /**
     * Keeps the reset button's label in step with the selected tool; every tool handler calls it.
     */
    private void setResetButtonText(){
        resetSelectedFunctionButton.setText(getResetSelectedFunctionText());
    }
    

    /**
     * Announces the cancellation, returns to the patient card, reopens the preview for the
     * selected record and puts the edit tools back on the cut card.
     */
    protected void cancelExamination(){
        log.info("CANCELING EXAMINATION");
        eventAggregator.triggerEvent(Event.EXAMINATION_CANCELLED, null);
        showCardMain();
        runPreview();
        showSubcardCut();
        
    }

    /**
     * Checks the tools in the same order as the reset action, so the label always names what reset
     * will change.
     */
    private String getResetSelectedFunctionText() {
        if (btnClipping.isSelected()) {
            return BUNDLE.getString("reset.clip");
        } else if (btnContrast.isSelected()) {
            return BUNDLE.getString("reset.contrast");
        } else if (btnBrightness.isSelected()) {
            return BUNDLE.getString("reset.brightness");
        } else if (btnSaturation.isSelected()) {
            return BUNDLE.getString("reset.saturation");
        } else if (btnPrdkoFilmu.isSelected()) {
        	return BUNDLE.getString("reset.speed");
        } else {
            return BUNDLE.getString("reset.noFunctionChoosed");
        }
    }
    
    /**
     * Saves the current movie frame as a photo record next to the selected record's file. The name
     * is id_frame_millis.jpg, for example "12_40_<millis>.jpg", and a new time is taken while that
     * file exists. The stored JPEG bytes are written unchanged; the current adjustments are saved
     * with the record.
     */
    private void saveSelectedImage() {
        int frame = movieCutSlider.getCurrentFrame();
        String returnedPath = manager.getSelectedExaminationData().getId() + "_" + frame + "_" + System.currentTimeMillis() + ".jpg";
        String path = new File(manager.getSelectedExaminationDataFilePath()).getParent() + "/" + returnedPath;
        while (new File(path).exists()) {
            returnedPath = manager.getSelectedExaminationData().getId() + "_" + frame + "_" + System.currentTimeMillis() + ".jpg";
            path = new File(manager.getSelectedExaminationDataFilePath()).getParent() + "/" + returnedPath;
        }
        
        Object[] options = new Object[]{BUNDLE.getString("saveSelectedImageDialog.yesAndGoToMenu"), BUNDLE.getString("saveSelectedImageDialog.saveButStay"), BUNDLE.getString("saveSelectedImageDialog.cancel")};
        SavePhotoDialog saveSelectedImageDialog = new SavePhotoDialog(MainFrame.this,
                BUNDLE.getString("saveSelectedImageDialog.title"),
                BUNDLE.getString("saveSelectedImageDialog.fileWouldBeSaved.doYouWantToEndEdit").replace("{jpegFileName}", path),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
        saveSelectedImageDialog.setVisible(true);
	
		int doSave = saveSelectedImageDialog.response();
		// Only the cancel answer stops here; the other two both write the file.
		if (doSave == JOptionPane.CANCEL_OPTION) {
	            return;
	    }
		FileOutputStream fos = null;
	    try {
	        fos = new FileOutputStream(path);
	        fos.write(aviReader.getFrames().get(frame).getImageData());
	    } catch (IOException ex) {
	        log.error("can't save photo", ex);
	        tellCanNotSaveFile(ex);
	        return;
	    } finally {
	        if (fos != null) {
	            try {
	                fos.close();
	            } catch (IOException ex) {
	                log.error("can't close photo save stream", ex);
	            }
	        }
	    }
	    // YES saves, selects the new record and returns to the patient card; the other answer
	    // saves the record and stays in the editor.
	    if (doSave == JOptionPane.YES_OPTION) {
	        manager.saveAndSelectExaminationData(path, null, imageEditor.getCurrentImageDataProcessing());
	        showCardMain();
	    } else {
	        manager.saveExaminationData(path, null, imageEditor.getCurrentImageDataProcessing());
	    }	
    }
    

    /**
     * Runs the cut on a new thread, so the modal dialog and the progress bar are shown from
     * outside the event thread.
     */
    private void cutAndSaveSelectedRangeFromMovieAsync() {
        new Thread() {
            @Override
            public void run() {
                cutAndSaveSelectedRangeFromMovie();
            }
        }.start();
    }

    /**
     * Copies the frames between the cut bounds into a new AVI next to the selected record, named
     * id_start-end_millis.avi. A new time is taken while the name exists. For start 15 and end 60,
     * the file is "<id>_15-60_<millis>.avi".
     */
    private void cutAndSaveSelectedRangeFromMovie() {
        String returnedPath = manager.getSelectedExaminationData().getId() + "_" + movieCutSlider.getCutStart() + "-" + movieCutSlider.getCutEnd() +"_" + System.currentTimeMillis() + ".avi";
        String path = new File(manager.getSelectedExaminationDataFilePath()).getParent() + "/" + returnedPath;
        while (new File(path).exists()) {
            returnedPath = manager.getSelectedExaminationData().getId() + "_" + movieCutSlider.getCutStart() + "-" + movieCutSlider.getCutEnd() + "_" + System.currentTimeMillis() + ".avi";
            path = new File(manager.getSelectedExaminationDataFilePath()).getParent() + "/" + returnedPath;
        }
        
        Object[] options = new Object[]{BUNDLE.getString("cutMovieDialog.cutAndGoToMenu"), BUNDLE.getString("cutMovieDialog.cutButStay"), BUNDLE.getString("cutMovieDialog.cancel")};
        SaveMovieDialog cutMovieDialog = new SaveMovieDialog(MainFrame.this,
        		BUNDLE.getString("cutMovieDialog.tittle"),
        		BUNDLE.getString("cutMovieDialog.fileWouldBeSavedDoYouWantToEndEdit").replace("fileName", path),
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
        cutMovieDialog.setVisible(true);
	
        int answer = cutMovieDialog.response();
        // A negative answer, such as a closed dialog, counts as cancel.
        if (answer == JOptionPane.CANCEL_OPTION || answer < 0) {
            return;
        } else {
			final ProgressDialog progressBar = new ProgressDialog(MainFrame.this,  BUNDLE.getString("progressBar.pleaseWaitMovieCutInProgress"));
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					progressBar.setVisible(true);					
				}
			});
            try {
                log.info("saving range " + movieCutSlider.getCutStart() +"-" + movieCutSlider.getCutEnd() + " to file: " + path);
                // The writer is sized for both ends inclusive: start 15 and end 60 give 46 frames.
                AsynchronousAVIWriter avi = new AsynchronousAVIWriter(path, movieCutSlider.getCutEnd() - movieCutSlider.getCutStart() + 1);
                int end = movieCutSlider.getCutEnd();
                int start = movieCutSlider.getCutStart();
                int total = end - start;
                progressBar.setSize(400, 70);
				progressBar.setLocationRelativeTo(MainFrame.this);
                // Frames are copied as stored JPEG data. Progress is (f - start) / (end - start) *
                // 100, so with start 15 and end 60 it reads 0 at frame 15 and 100 at frame 60.
                for (int f = start; f <= end; f++) {
                	avi.addJpgImageData(aviReader.getFrames().get(f).getImageData());
					progressBar.setProgress((float)(f - start)/total * 100);
				}
                // The frame list the writer returns is saved with the new record, together with
                // the current adjustments and the reader's playback speed.
                List<Frame> frames = avi.finish();
                ImageDataProcessing currentImageDataProcessing = imageEditor.getCurrentImageDataProcessing();
                currentImageDataProcessing.setFramesPerSec(aviReader.getFramesPerSec());
                manager.saveAndSelectExaminationData(path, frames, currentImageDataProcessing);
                openSelectedExamination();
            } catch (Exception ex) {
                log.error("can't save file", ex);
            }
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					progressBar.setVisible(false);					
				}
			});
            // Only YES returns to the patient card; the other answer stays on the newly opened
            // cut.
            if(answer == JOptionPane.YES_OPTION){
            	showCardMain();
            }
            return;
        }
    }

    

    /**
     * Leaves the editor. The current adjustments, including the reader's speed, are compared with
     * the stored ones; if they differ, YES stores them, NO drops them, and cancel or a closed
     * dialog stays. Any failure during the check is logged and the exit goes on.
     */
    private void goToMainMenu() {
        try {
            ImageDataProcessing ip = imageEditor.getCurrentImageDataProcessing();
            if (aviReader != null) {
                ip.setFramesPerSec(aviReader.getFramesPerSec());
            }
            if (!manager.getSelectedExaminationData().getImageDataProcessing().isIdenticalTransformation(ip)) {
                Object[] options = new Object[]{BUNDLE.getString("generalOptions.yes"), BUNDLE.getString("generalOptions.no"), BUNDLE.getString("generalOptions.cancel")};
                SaveChangesDialog saveChangesDialog = new SaveChangesDialog(MainFrame.this,
                		BUNDLE.getString("MainFrame.goToMainMenu.confirmAction"),
                		BUNDLE.getString("MainFrame.goToMainMenu.saveChangesInImage"),
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                
                saveChangesDialog.setVisible(true);
				int result = saveChangesDialog.response();
				if(result < 0){
				    return;
				}
                if (result == JOptionPane.CANCEL_OPTION) {
                    return;
                } else if (result == JOptionPane.YES_OPTION) {
                    manager.updateExaminationImageDataProcessing(ip);
                }
            }
        } catch (Throwable ex) {
            log.error("can't process", ex);
        }
        // The edit reader is released here, so runPreview below opens a fresh one for the patient
        // card.
        if (aviReader != null) {
            aviReader.dispose();
            aviReader = null;
        }
        manager.reloadExaminations();

        showCardMain();
        runPreview();
        showSubcardCut();
    }

    /**
     * Shows the cut tools and keeps the photo panel's clipping mode in step with the clipping
     * toggle.
     */
    private void showSubcardCut() {
    	((CardLayout) editCardPanel.getLayout()).show(editCardPanel, "cutPanel");
        if(btnClipping.isSelected()){
        	photoPreviewPanel.setClipping(true);
        }else{
        	photoPreviewPanel.setClipping(false);
        }
        
    }
    
    /**
     * Same clipping sync as showSubcardCut, done before the edit tools are shown.
     */
    private void showSubcardEdit(){
    	if(btnClipping.isSelected()){
        	photoPreviewPanel.setClipping(true);
        }else{
        	photoPreviewPanel.setClipping(false);
        }
    	((CardLayout) editCardPanel.getLayout()).show(editCardPanel, "editPanel");
    }

    /**
     * After recording, the newly selected examination is opened straight into the cut and edit
     * view.
     */
    private void examinationCompleted() {
        openSelectedExamination();
        showCardCut();
        showCardEdit();
    }

    /**
     * Needs a selected patient. It stores the type, then fires PATIENT_CHOSEN, which this frame
     * handles by showing the record card, and after that EXAMINATION_STARTED.
     */
    private void startExamination(ExaminationType examinationType) {
        Patient selectedPatient = manager.getSelectedPatient();
        if (selectedPatient == null) {
            JOptionPane.showMessageDialog(null, BUNDLE.getString("newExaminationErrorDialog.firstChoosePatient"));
        } else {
            manager.setNewExaminationType(examinationType);
            eventAggregator.triggerEvent(Event.PATIENT_CHOSEN, selectedPatient);
            eventAggregator.triggerEvent(Event.EXAMINATION_STARTED, examinationType);
        }
    }

    /**
     * Only an accepted dialog adds the patient.
     */
    private void addNewPatient() {
        EditPatient addPatientDialog = new EditPatient(this, BUNDLE.getString("newPatientDialog.tittle"));
        addPatientDialog.setLocationRelativeTo(this);
        addPatientDialog.setVisible(true);
        if (addPatientDialog.isAccepted()) {
            manager.addPatient(addPatientDialog.getPatient());
        }
    }

    /**
     * Opens the selected record in the editor. It returns without change when there is no path or
     * the path is a directory. An existing reader is reused, otherwise one is created; then the
     * cut controls are reset, the tools are cleared and the strip and slider are hooked to the
     * reader.
     */
    private void openSelectedExamination() {
        File examination = null;
        String pathName =  manager.getSelectedExaminationDataFilePath();
        if(pathName == null){
            return;
        }
        examination = new File( pathName);
        if(examination.isDirectory()){
        	return;
        }
        if (aviReader == null) {
            try {
                aviReader = new AviReader(new File(manager.getSelectedExaminationDataFilePath()), manager.getFrames(), "after record");
            } catch (IOException ex) {
                log.error("Can't start avi reader", ex);
                return;
            }
        }
        movieStartBtn.setEnabled(true);
        movieStartBtn.setSelected(false);
        movieEndBtn.setSelected(false);
        movieEndBtn.setEnabled(true);
        movieCutSlider.setEnabled(true);
        saveSelectedImage.setEnabled(true);
        framesDisplayPreview.setEnabled(true);
        previewSpeedSlider.setEnabled(true);
        

        buttonGroup.clearSelection();
        emptyAdjustementPanel();
        framesDisplayPreview.setVisible(true);
        
        framesDisplayPreview.addImageListener(photoPreviewPanel);
        movieCutSlider.setFramesSize(aviReader.getFrames().size());
        framesDisplayPreview.addImageListener(movieCutSlider);
        try {
            framesDisplayPreview.fileChoosen(aviReader, 0);
            // Starts the view at 90% of the movie: with 200 frames, frame 180 is chosen.
            int selectedFrame = (int) (aviReader.getFrames().size() * 0.9);
            movieCutSlider.processFrame(null, selectedFrame, aviReader.getFrames().size());        
            framesDisplayPreview.frameChoosen(selectedFrame);
        } catch (Throwable ex) {
            log.error("error occured " ,ex);
        }
        

        showCardCut();
        movieCutSlider.cancelCutEnd();
        movieCutSlider.cancelCutStart();
        cutMovieRangeWithoutProcessing.setEnabled(false);
        btnGoToEdit.setEnabled(false);
        returnToMainViewButton.setVisible(true);
        // showCardEdit loads the stored adjustments into the sliders; the stored speed is then set
        // on both the reader and the speed slider.
        showCardEdit();
        aviReader.setFramesPerSec(manager.getSelectedExaminationData().getImageDataProcessing().getFramesPerSec());
        previewSpeedSlider.setValue(manager.getSelectedExaminationData().getImageDataProcessing().getFramesPerSec());
        // A photo record disables every movie control, so only the image tools remain.
        if(examination.getName().endsWith(".jpg")){
        	
        	movieCutPreview.setEnabled(false);
        	saveSelectedImage.setEnabled(false);
        	movieStartBtn.setEnabled(false);
        	movieEndBtn.setEnabled(false);
        	previewSpeedSlider.setEnabled(false);
        	framesDisplayPreview.setEnabled(false);
        	framesDisplayPreview.setEnabled(false);
        	movieCutSlider.setEnabled(false);
        }
        
        // The choice follows the reader's actual file. A movie is parked on frame 0 and wired to
        // the cut preview; anything else shows the no-film image and turns off speed. With the
        // serial keyboard, the highlight goes to the first useful button.
        if(aviReader.getAviFile().getName().endsWith(".avi")){
        	btnPrdkoFilmu.setEnabled(true);
        	
        	aviReader.addAviListener(movieCutPreview);
            aviReader.seek(0);
            aviReader.playRange(0, 0);
            movieCutPreview.setPlayable(true);
            movieCutPreview.setImageEditor(imageEditor);
            if(Fenlevio.serial){
            	ComponentHighlighter.highlightComponent(getVisibleComponents(), movieStartBtn);
            }
        }
        else{
        	btnPrdkoFilmu.setEnabled(false);
        	movieCutPreview.setPlayable(false);
        	movieCutPreview.setImageEditor(null);
        	movieCutPreview.processFrame(FenlevioImages.imgNoFilm(), -1, -1);
        	
        	if(Fenlevio.serial){
        		ComponentHighlighter.highlightComponent(getVisibleComponents(), btnBrightness);
        	}
        }
        
        setResetButtonText();
    }

    

    /**
     * A search that finds no patient shows an information dialog; the dialog is disposed either
     * way.
     */
    private void searchPatient() {
        SearchDialog searchDialog = new SearchDialog(MainFrame.this, true);
        searchDialog.setLocationRelativeTo(this);
        searchDialog.setVisible(true);
        if (searchDialog.isSearchAccepted()) {
            boolean patientFound = manager.searchAndChoosePatient(searchDialog.getResult());
            if (!patientFound) {
                JOptionPane.showMessageDialog(null, BUNDLE.getString("searchPatientResultDialog.patientMissing"), BUNDLE.getString("searchPatientResultDialog.patientMissing.tittle"), JOptionPane.INFORMATION_MESSAGE);
            }
        }
        searchDialog.dispose();
    }

    private void deleteSelectedExaminationData() {
        if (manager.getSelectedPatient() == null) {
            return;
        }
        try {
            String path = manager.getSelectedExaminationDataFilePath();
            String[] options = new String[]{BUNDLE.getString("generalOptions.yes"), BUNDLE.getString("generalOptions.no"), BUNDLE.getString("generalOptions.cancel")};
            // Only YES goes on; NO, cancel and closing the dialog all leave the examination.
            int result = JOptionPane.showOptionDialog(this, BUNDLE.getString("deleteExaminationDialog.areYouSureToDeleteExaminationQuestion"), BUNDLE.getString("deleteExaminationDialog.tittle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            if(result != JOptionPane.YES_OPTION){
                return;
            }
            // The open reader is released before its record and file are deleted; deleting the
            // record selects the next one, which opens its own reader.
            if (aviReader != null) {
                aviReader.dispose();
            }
            // After the record is removed, the file and its companion with ".opis" appended are
            // deleted, for example "/x/12.avi" and "/x/12.avi.opis". A directory path deletes
            // nothing.
            manager.deleteSelectedExaminationData();
            if (path != null) {
                File f = new File(path);
                if (f.isFile()) {
                    File f2 = new File(f.getAbsolutePath() + ".opis");
                    f.delete();
                    f2.delete();
                }
            }
        } catch (Throwable e) {
            log.error("Can't delete examination ", e);
            JOptionPane.showMessageDialog(null, BUNDLE.getString("deleteExaminationDialogError.text"), BUNDLE.getString("deleteExaminationDialogError.tittle"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Without a selected patient, an information dialog is shown. Otherwise, after YES, the open
     * reader is released before the patient and all their examinations are deleted; a failure
     * shows an error dialog.
     */
    private void deleteSelectedPatientAndAllHisExams() {
        Patient selectedPatient = manager.getSelectedPatient();
        if (selectedPatient == null) {
            JOptionPane.showMessageDialog(null, 
            		BUNDLE.getString("deletePatientDialogError.firstChoosePatientForDeletion"),
            		BUNDLE.getString("deletePatientDialogError.tittle"), JOptionPane.INFORMATION_MESSAGE);
            return;
        } else {
            Object[] options = new Object[]{BUNDLE.getString("generalOptions.yes"), BUNDLE.getString("generalOptions.no")};

            int n = JOptionPane.showOptionDialog(MainFrame.this, BUNDLE.getString("deletePatientDialog.areYouSure"),
            		BUNDLE.getString("deletePatientDialog.tittle"), 
            		JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
            if (n == JOptionPane.YES_OPTION) {
                try {
                    if (aviReader != null) {
                        aviReader.dispose();
                    }
                    manager.deletePatient(selectedPatient);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(MainFrame.this, BUNDLE.getString("deletePatientDialogError.cantDeletePatient"), BUNDLE.getString("deletePatientDialogError.tittle"), JOptionPane.ERROR_MESSAGE);
                    log.error("can't delete patient ", e);
                }
                return;
            } else {
                return;
            }
        }
    }

    /**
     * Exports the selected record to a file the user picks. The chooser is built under the system
     * look and feel and then the old one is restored; the chooser keeps the system look because
     * Swing builds a component's UI when it is created.
     */
    private void exportExaminationAs() {
    	
        String selectedFilePath = manager.getSelectedExaminationDataFilePath();
        if (selectedFilePath == null) {
            JOptionPane.showMessageDialog(null, 
            		BUNDLE.getString("saveAsButtonDialog.pleaseSelectRecordFirst"), 
            		BUNDLE.getString("saveAsButtonDialog.recordIsNotSelected"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        LookAndFeel laf = UIManager.getLookAndFeel();
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            log.error("can't set system L&F ", e);
        }
        JFileChooser fc = new JFileChooser();
        fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fc.setDialogTitle(BUNDLE.getString("saveAsDialog.tittle"));
        fc.setDialogType(JFileChooser.SAVE_DIALOG);
        // The suggested file is the record's name on the current user's desktop.
        fc.setSelectedFile(new File(WindowsUtils.getCurrentUserDesktopPath() +"/" + new File(selectedFilePath).getName()));
        
        if(selectedFilePath.toLowerCase().endsWith(".avi")){
            fc.setFileFilter(new FileNameExtensionFilter("AVI", "avi"));
        }
        if(selectedFilePath.toLowerCase().endsWith(".jpg")){
            fc.setFileFilter(new FileNameExtensionFilter("JPEG", "jpg"));
        }
        
        fc.setAcceptAllFileFilterUsed(false);
        try {
            UIManager.setLookAndFeel(laf);
        } catch (Exception e) {
            log.error("can't set back L&F ", e);
        }
        int returnVal = fc.showDialog(MainFrame.this, BUNDLE.getString("saveAsDialog.saveButtonText"));
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File chosen = fc.getSelectedFile();
        // The extension is added when missing, so "report" becomes "report.avi" or "report.jpg".
        if (selectedFilePath.toLowerCase().endsWith(".avi") && !chosen.getName().toLowerCase().endsWith(".avi")) {
                chosen = new File(chosen.getAbsolutePath() + ".avi");
        }
        if (selectedFilePath.toLowerCase().endsWith(".jpg")) {
            if (!chosen.getName().toLowerCase().endsWith(".jpg")) {
                    chosen = new File(chosen.getAbsolutePath() + ".jpg");
            }
            // A photo is exported as frame 0 processed by the current image editor. It is
            // compressed into the shared JPEGTools buffer, whose first encode bytes are written.
            // This relies on aviReader being the reader opened for the selected record.
            BufferedImage frame = aviReader.getFrames().get(0).readImage();
            frame = imageEditor.processImage(frame);
            try (FileOutputStream fos = new FileOutputStream(chosen)) {
                int encode = JPEGTools.compressJpegToBuffer(frame);
                fos.write(JPEGTools.getBuffer(), 0, encode);
            } catch (Exception ex) {
                log.error("Cant save file: ", ex);
                tellCanNotSaveFile(ex);
                return;
            }
            askIfOpenDestFile(chosen);
            return;
            
        }
        final File destFile = chosen;
        // A movie is exported on a new thread. Every frame is decoded, processed and written at
        // the record's stored speed, and the progress goes from 0 toward 100 over framesCount
        // frames.
        new Thread() {
            @Override
            public void run() {
            	
            	final ProgressDialog progressBar = new ProgressDialog(MainFrame.this,  BUNDLE.getString("exportSelectedFile.tittle"));
            	AsynchronousAVIWriter aw = null;
                try {
                    log.info("Saving to file: " + destFile);
                    
                    int framesStart = 0;
                    int framesEnd = aviReader.getFrames().size();
                    int framesCount = framesEnd;
                    aw = new AsynchronousAVIWriter(destFile.getAbsolutePath(), framesCount, manager.getSelectedExaminationData().getImageDataProcessing().getFramesPerSec());
					progressBar.setSize(400, 70);
					progressBar.setLocationRelativeTo(MainFrame.this);
					SwingUtilities.invokeLater(new Runnable() {
						
						@Override
						public void run() {
							progressBar.setVisible(true);					
						}
					});
                    for (int i = framesStart; i < framesEnd; i++) {
                        BufferedImage frame = aviReader.getFrames().get(i).readImage();
                        aw.addImage(imageEditor.processImage(frame));
                        progressBar.setProgress((float)(i - framesStart)/framesCount * 100);
                    }
                    aw.finish();
                } catch (Exception ex) {
                    // The frames written so far are closed into the file, and the progress is
                    // hidden before the failure is told.
                    if (aw != null) {
                        aw.finish();
                    }
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisible(false);
                        }
                    });
                    tellCanNotSaveFile(ex);
                    log.error("Can't export file", ex);
                    return;
                }
				SwingUtilities.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setVisible(false);					
					}
				});
                askIfOpenDestFile(destFile);
            }

        }.start();
        return;
    }

	/**
	 * Shows the error dialog and logs the cause; callers return right after it.
	 */
	private void tellCanNotSaveFile(Exception ex) {
		JOptionPane.showMessageDialog(MainFrame.this,
		        BUNDLE.getString("exportSelectedFile.cantSaveFile"),
		        BUNDLE.getString("exportSelectedFile.cantSaveFile.tittle"),
		        JOptionPane.ERROR_MESSAGE);
		log.error("can't save file", ex);
	}

	/**
	 * The second option maps to NO_OPTION and opens the folder that contains the exported file; a
	 * failure to open is only logged.
	 */
	private void askIfOpenDestFile(final File destFile) {
		String[] options = new String[] {
		        BUNDLE.getString("exportSelectedFile.exportFinishedSuccessfully.ok"),
		        BUNDLE.getString("exportSelectedFile.exportFinishedSuccessfully.openContainigFolder") };
		int op = JOptionPane.showOptionDialog(MainFrame.this,
		        BUNDLE.getString("exportSelectedFile.exportFinishedSuccessfullyToLocalisation").replace("{destFile}", destFile.getAbsolutePath()),
				BUNDLE.getString("exportSelectedFile.exportFinishedSuccessfully"), 
				JOptionPane.YES_NO_OPTION,
		        JOptionPane.INFORMATION_MESSAGE, null,
				options, options[0]);
		if (op == JOptionPane.NO_OPTION) {
		    try {
		        Desktop.getDesktop().open(destFile.getParentFile());
		    } catch (IOException e) {
		        log.error("can't open file " + destFile.getParentFile(), e);
		    }
		}
	}

    /**
     * Only an accepted dialog saves the edited data; without a selected patient an information
     * dialog is shown.
     */
    private void editPatientPersonalData() {
        Patient selectedPatient = manager.getSelectedPatient();
        if (selectedPatient != null) {
            EditPatient editPatientDialog = new EditPatient(MainFrame.this, selectedPatient, BUNDLE.getString("editPatientDialog.tittle"));
            editPatientDialog.setLocationRelativeTo(MainFrame.this);
            editPatientDialog.setVisible(true);
            if (editPatientDialog.isAccepted()) {
                manager.editPatient(editPatientDialog.getPatient());
            }
            return;
        } else {
            JOptionPane.showMessageDialog(null, BUNDLE.getString("editPatientDialogError.patientForEditionNotSelected"), BUNDLE.getString("editPatientDialogError.tittle"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Shows the cut tools and makes the glass pane visible so a dragged logo can be painted. It
     * does not switch the main card; showCardEdit does that.
     */
    private void showCardCut() {
        editAndPreviewPanel.setVisible(true);
        getGlassPane().setVisible(true);
        saveSelectedImage.setVisible(true);
        showSubcardCut();
    }

    


    /**
     * Switches to the edit card and loads the selected record's stored adjustments into the
     * controls. The slider changes reach the image editor through their listeners first, and only
     * then is the stored processing installed, so it is the editor's final state.
     */
    private void showCardEdit() {
        CardLayout cardLayout = (CardLayout) mainPanel.getLayout();
        cardLayout.show(mainPanel, "cardV2");
        textArea.setEnabled(false);
        ExaminationData selectedExaminationData = manager.getSelectedExaminationData();
        stroboFilter.setSelected(selectedExaminationData.getImageDataProcessing().isStroboFiltering());
        brightnessSlider.setValue(selectedExaminationData.getImageDataProcessing().getBrightness());
        saturationSlider.setValue(selectedExaminationData.getImageDataProcessing().getSaturation());
        contrastSlider.setValue(selectedExaminationData.getImageDataProcessing().getContrast());
        photoPreviewPanel.setClip(selectedExaminationData.getImageDataProcessing().loadClipRect());
        imageEditor.setCurrentImageDataProcessing(selectedExaminationData.getImageDataProcessing());
        if(Fenlevio.serial){
        	reselectFocusedComponentForSerialKeyboard();
        }
    }

    /**
     * Hides the glass pane and enables cancel, which an EXAMINATION_IN_PROGRESS event disables
     * again.
     */
    private void showCardRecord() {
        getGlassPane().setVisible(false);
        CardLayout cardLayout = (CardLayout) mainPanel.getLayout();
        cancelExamination.setEnabled(true);
        cardLayout.show(mainPanel, "record");
        textArea.setEnabled(false);
    }

    /**
     * Returns to the patient card and refreshes the description box for the current selection.
     */
    private void showCardMain() {
        getGlassPane().setVisible(false);
        CardLayout cardLayout = (CardLayout) mainPanel.getLayout();
        cardLayout.show(mainPanel, "cardV1");
        loadExamDescription();

    }

    /**
     * EXAMINATION_IN_PROGRESS is checked apart from the chain below and only disables cancel.
     */
    @Override
    public void onEventOccurred(Event e, Object obj) {
        if(e == Event.EXAMINATION_IN_PROGRESS){
            cancelExamination.setEnabled(false);
        }
        if (e == Event.EXAMINATION_COMPLETED) {
            examinationCompleted();
        } else if (e == Event.PATIENT_CHOSEN) {
            showCardRecord();
        } else if (e == Event.EXAM_TREE_SELECTION_CHANGED) {
            
            loadExamDescription();
            runPreview();
            // The buttons are enabled for any record first, and then the check below narrows
            // printing to photos, so this order must stay.
            enableOrDisableOpenExaminationButtons();
            String selectedExaminationDataFilePath = manager.getSelectedExaminationDataFilePath();
            if(selectedExaminationDataFilePath != null && selectedExaminationDataFilePath.endsWith("jpg")){
            	printExaminationButton.setEnabled(true);
            }
            else{
            	printExaminationButton.setEnabled(false);
            }          
        }else if (e == Event.PATIENT_CHANGED) {
            enableOrDisablePatientEditButtons();
            enableOrDisableStartNewExaminationButtons();
        }

    }

    /**
     * Edit and delete follow the patient selection exactly.
     */
    private void enableOrDisablePatientEditButtons() {
        if (manager.getSelectedPatient() != null) {
            editPatientButton.setEnabled(true);
            deletePatientButton.setEnabled(true);
        }
        else{
            editPatientButton.setEnabled(false);
            deletePatientButton.setEnabled(false);
        }
        
    }

    /**
     * All four record buttons require a selected record with a path.
     */
    private void enableOrDisableOpenExaminationButtons() {
        
        ExaminationData data = manager.getSelectedExaminationData();
        if(data == null || data.getPath() == null){
            openExaminationButton.setEnabled(false);
            printExaminationButton.setEnabled(false);
            saveExaminationToButton.setEnabled(false);
            deleteExaminationButton.setEnabled(false);
        }
        else{
            openExaminationButton.setEnabled(true);
            printExaminationButton.setEnabled(true);
            saveExaminationToButton.setEnabled(true);
            deleteExaminationButton.setEnabled(true);
        }
    }

    /**
     * No selection passes null, which disables the box and shows a hint; a record without a
     * description passes "", which enables an empty box.
     */
    private void loadExamDescription() {
        String examDescription = null;
        ExaminationData selectedExaminationData = manager.getSelectedExaminationData();
        if (selectedExaminationData != null) {
            examDescription = selectedExaminationData.getDescription();
            if (examDescription == null) {
                examDescription = "";
            }
        }
        setExamDescription(examDescription);
    }

    private void setExamDescription(String s) {
        if (s == null) {
            textArea.setEnabled(false);
            textArea.setText(BUNDLE.getString("examDescriptionEditAndPreviewBox.selectRecordContainingExamination"));
        } else {
            textArea.setEnabled(true);
            textArea.setText(s);
        }
    }

    /**
     * Always releases the current reader first, so a missing path, a directory or a missing file
     * leaves aviReader null. Otherwise it opens a preview reader, marks it playable only for .avi
     * files, applies the stored speed, shows frame 0 and installs the record's adjustments.
     */
    private void runPreview() {
        String path = manager.getSelectedExaminationDataFilePath();
        if(aviReader != null){
            aviReader.dispose();
            aviReader = null;
        }
        if (path == null) {
            return;
        }
        File f = new File(path);
        if(f.isDirectory()){
            return;
        }
        if(!f.exists()){
            return;
        }
        try {
            aviReader = new AviReader(new File(path), manager.getFrames(), "exam preview");
            aviReader.addAviListener(examinationPreview);
            examinationPreview.setImageEditor(imageEditor);
            if(aviReader.getAviFile().getName().endsWith(".avi")){
            	examinationPreview.setPlayable(true);
            }
            else{
            	examinationPreview.setPlayable(false);
            }
            aviReader.setFramesPerSec(manager.getSelectedExaminationData().getImageDataProcessing().getFramesPerSec());
            aviReader.playRange(0, 0);
            imageEditor.setCurrentImageDataProcessing(manager.getSelectedExaminationData().getImageDataProcessing());
        } catch (IOException ex) {
            log.error("Can't run preview:" ,ex);
            // A failed open clears the preview.
            examinationPreview.processFrame(null, -1, -1);
        }

    }

    /**
     * Here isPlayable means paused: a paused preview starts playing from the current frame, and a
     * playing one is paused and repainted. Non-AVI files and a missing reader are ignored.
     */
    private void togglePlayPauseonExaminationPreviewOnMainCard() {
        try {
            if(aviReader == null){
                log.info("AVi reader is null");
                return;
            }
            if(!aviReader.getAviFile().getName().endsWith(".avi")){
                return;
            }
            if (examinationPreview.isPlayable()) {
                aviReader.playFullFromCurrentPos();
                examinationPreview.setPlayable(false);
            } else {
                examinationPreview.setPlayable(true);
                aviReader.pause();
                examinationPreview.repaint();
            }

        } catch (Throwable e) {
            log.error("Can't toogle play on examinationPreview:", e);
            examinationPreview.processFrame(null, -1, -1);
        }
    }

    /**
     * A playing preview (not playable) is parked on its current frame. A paused one plays within
     * the cut bounds: both set gives start..end, none gives the whole movie, only a start above 0
     * gives start..last, only an end above 0 gives 0..end. With 100 frames and start 20, it plays
     * 20..99.
     */
    private void togglePlayPauseonExaminationPreviewOnCutCard() {
        try {
        	if(aviReader == null){
        		log.info("aviReader reader is null");
        		return;
        	}
        	
            if(!aviReader.getAviFile().getName().endsWith(".avi")){
                return;
            }
            if (!movieCutPreview.isPlayable()) {
                movieCutPreview.setPlayable(true);
                aviReader.playRange(aviReader.currentFrameNum(), aviReader.currentFrameNum());
                movieCutPreview.repaint();
                return;
            }
            aviReader.play();
            movieCutPreview.setPlayable(false);
            if(movieCutSlider.getCutStart() >= 0 && movieCutSlider.getCutEnd() >= 0 ){
            	aviReader.playRange(movieCutSlider.getCutStart(), movieCutSlider.getCutEnd());
            }else if(movieCutSlider.getCutStart() < 0 && movieCutSlider.getCutEnd() < 0 ){
            	aviReader.playRange(0, aviReader.getFrames().size() - 1);
            }else if(movieCutSlider.getCutStart() > 0){
            	aviReader.playRange(movieCutSlider.getCutStart(), aviReader.getFrames().size() - 1);
            }else if(movieCutSlider.getCutEnd() > 0){
            	aviReader.playRange(0, movieCutSlider.getCutEnd());
            }
            
             
        } catch (Throwable e) {
            log.error("Can't toogle play on movieCutPreview:", e);
            movieCutPreview.processFrame(null, -1, -1);
        }
    }

    

    /**
     * Availability changes only affect the buttons that start examinations.
     */
    @Override
    public void webcamFound() {
        webcamAvailable = true;
        enableOrDisableStartNewExaminationButtons();
    }

    @Override
    public void webcamGone() {
        webcamAvailable = false;
        enableOrDisableStartNewExaminationButtons();
    }

    /**
     * The two examination buttons need a selected patient and the webcam; the emergency button
     * needs only the webcam, because it creates its own patient.
     */
    private void enableOrDisableStartNewExaminationButtons() {
        boolean enabled = (manager.getSelectedPatient() != null) && webcamAvailable;
        newPharynxExaminationButton.setEnabled(enabled);
        emergencyButton.setEnabled(webcamAvailable);
        newNasopharynxExamination.setEnabled(enabled);
    }
    
    /**
     * Builds the frame without Spring. Only the frame provider, event aggregator, camera service
     * and image editor are created here.
     */
    private void mockFrame(){
    	
    	cameraFrameProvider = new CameraFrameProvider();
    	eventAggregator = new EventAggregator();
    	cameraService = new CameraService();
    	imageEditor = new ImageEditor();
    	
    	initMainFrameAfterSpringContext();
    }
    
    /**
     * The embedded Derby shutdown URL reports success by throwing an SQLException, so the catch
     * logs completion. The camera service is shut down afterwards in every case.
     */
    private void shutdownSystem() {
        try{
            log.info("shutting down derby db");
            DriverManager.getConnection("jdbc:derby:;shutdown=true");
        } catch (Throwable e){
            log.info("DB shutdown completed");
            log.info(e);
        }
        cameraService.shutdown();
    }


	/**
	 * Shows the empty card, so no adjustment slider is visible.
	 */
	private void emptyAdjustementPanel() {
		((CardLayout) adjustementPanel.getLayout()).show(adjustementPanel, "empty");
	}

	/**
	 * Applies encoder steps to the cut slider on its own thread. The serial callback only adds to
	 * toMove through move, and the loop applies the total. With move(3) and move(2) before a read,
	 * the slider jumps 5 frames at once.
	 */
	private class MovieCutChangerThread extends Thread{
		
		/**
		 * Volatile so the loop sees the latest total without locking; the updates themselves are
		 * synchronized.
		 */
		private volatile int toMove;
		public MovieCutChangerThread() {
			if(Fenlevio.serial){
				start();
			}
		}
		
		@Override
		public void run() {
			// When idle, the loop sleeps 50 ms per cycle and asks for battery status every 20th
			// cycle, about once a second; the first idle cycle asks at once.
			int sleepCycles = 20;
			int currentSleepCycle = 0;
			while(true){
				try{
					int tm = toMove;
					if(tm == 0 ){
						try {
							sleep(50);
							if(currentSleepCycle % sleepCycles == 0 && comCommandExecutor != null){
								comCommandExecutor.requestBatteryStatus();
							}
							currentSleepCycle = (currentSleepCycle + 1) % sleepCycles;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}
					movieCutSlider.selectFrame(movieCutSlider.getCurrentFrame() + tm);
					synchronized (this) {
						// Only the amount read is subtracted, so steps added while the slider
						// moved stay for the next pass.
						toMove -= tm;
					}
				}catch (Throwable e) {
					log.error("Exception", e);
				}
			}
		}
		
		/**
		 * Called from the serial callback with a signed number of frames.
		 */
		public synchronized void move(int i){
			toMove += i;
		}
	}
	
	/**
	 * Handles a serial keyboard key; activated is true on press and false on release. The first
	 * visible component is treated as the highlighted one.
	 */
	@Override
	public void keyEventOccured(ComKey key, boolean activated) {
		log.debug(key + " : " + activated);
		List<JComponent> components = getVisibleComponents();
		JComponent c =  components.get(0);
		// When the highlight is on the clipping toggle, ENTER toggles clipping and the encoder
		// zooms the clip; with clipping selected, the arrows move it. Other keys fall through to
		// the general handling.
		if(c == btnClipping){
			if(key == ComKey.ENTER && activated){
				if(!((AbstractButton) c).isSelected()){
					((AbstractButton) c).doClick(0);
				}
				else{
					buttonGroup.clearSelection();
					setResetButtonText();
				}
				return;
			}
			else{
				switch (key) {
				case ENC_DOWN: {
					if (!((AbstractButton) c).isSelected()) {
						((AbstractButton) c).doClick(0);
					}
					// Zooms in by 10% around the centre: from x 0 and width 1.0, x becomes 0.05
					// and width 0.9.
					ProportionalRectangle pr = photoPreviewPanel.getClip();
					pr.fx += pr.fw / 20;
					pr.fy += pr.fh / 20;
					pr.fw -= pr.fw / 10;
					pr.fh -= pr.fh / 10;
					photoPreviewPanel.setClip(pr);
					return;
				}
				case ENC_UP: {
					if (!((AbstractButton) c).isSelected()) {
						((AbstractButton) c).doClick(0);
					}
					// Zooms out by 10% and then clamps into the unit square: x 0.05 and width 0.9
					// become x 0.005 and width 0.99. If either size passes 1, both are set to 1.
					ProportionalRectangle pr = photoPreviewPanel.getClip();
					pr.fx += -pr.fw / 20;
					pr.fy += -pr.fh / 20;
					pr.fw += pr.fw / 10;
					pr.fh += pr.fh / 10;
					if (pr.fx < 0)
						pr.fx = 0;
					if (pr.fy < 0)
						pr.fy = 0;
					if (pr.fw > 1 || pr.fh > 1) {
						pr.fw = 1;
						pr.fh = 1;
					}
					if (pr.fw + pr.fx > 1)
						pr.fx = 1 - pr.fw;
					if (pr.fh + pr.fy > 1)
						pr.fy = 1 - pr.fh;
					photoPreviewPanel.setClip(pr);
					return;
				}
				default:
					if (activated && ((AbstractButton) c).isSelected()) {
						switch (key) {
						case DOWN: {
							// The arrows move the clip by a fifth of its size and stop at the
							// edge: y 0.5 with height 0.6 moves to 0.62, which overflows and is
							// pulled back to 0.4.
							ProportionalRectangle pr = photoPreviewPanel.getClip();
							pr.fy += pr.fh / 5; 
							if(pr.fy + pr.fh > 1){
								pr.fy = 1 - pr.fh;
							}
							photoPreviewPanel.setClip(pr);
							return;
						}
						case UP:{
							ProportionalRectangle pr = photoPreviewPanel.getClip();
							pr.fy += -pr.fh / 5; 
							if(pr.fy < 0){
								pr.fy = 0;
							}
							photoPreviewPanel.setClip(pr);
							return;
							}	
						case LEFT:{
								ProportionalRectangle pr = photoPreviewPanel.getClip();
								pr.fx += -pr.fw / 5; 
								if(pr.fx < 0){
									pr.fx = 0;
								}
								photoPreviewPanel.setClip(pr);
								return;
								}
						case RIGHT:{
							ProportionalRectangle pr = photoPreviewPanel.getClip();
							pr.fx += pr.fw / 5; 
							if(pr.fx + pr.fw > 1){
								pr.fx = 1 - pr.fw;
							}
							photoPreviewPanel.setClip(pr);
							return;
							}
						default:
							break;
						}
					}
					break;
				}
			}
			
		
		}
		
		
		
		final JComponent highlightedButton = components.get(0);
		switch (key) {
		// Arrow presses move the highlight; releases are ignored.
		case DOWN:
			if(!activated){
				return;
			}
			ComponentHighlighter.highlightDown(components);
			break;
		case LEFT:
			if(!activated){
				return;
			}
			ComponentHighlighter.highlightLeft(components);
			break;
		case RIGHT:
			if(!activated){
				return;
			}
			ComponentHighlighter.highlightRight(components);
			break;
		case UP:
			if(!activated){
				return;
			}
			ComponentHighlighter.highlightUp(components);
			break;
		// The ENTER press sends a synthetic mouse press so the button looks pressed. On release,
		// queued on the event thread, it sends the matching release and clicks if the same button
		// is still highlighted. After a cut bound is toggled, the highlight moves to the other
		// bound or to the cut button.
		case ENTER:
			if (activated) {
				
				if (highlightedButton instanceof AbstractButton) {
					((AbstractButton) highlightedButton).dispatchEvent(new MouseEvent(highlightedButton, MouseEvent.MOUSE_PRESSED, System
							.currentTimeMillis(), 0, 0, 0, 0, true));
					highlightedButton.repaint();
					toRelease = (AbstractButton) highlightedButton;
				}
			} else {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if (highlightedButton instanceof AbstractButton) {
							if (toRelease != null) {
								toRelease.dispatchEvent(new MouseEvent(toRelease, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 0, 0, 0,
										true));
								toRelease.repaint();
							}
							if (highlightedButton == toRelease) {
								((AbstractButton) highlightedButton).doClick(0);
							}

							toRelease = null;
							if (highlightedButton == movieStartBtn && movieStartBtn.isSelected()) {
								if (movieEndBtn.isSelected()) {
									ComponentHighlighter.highlightComponent(getVisibleComponents(), cutMovieRangeWithoutProcessing);
								}else {
									ComponentHighlighter.highlightComponent(getVisibleComponents(), movieEndBtn);
								}
							}
							if(highlightedButton == movieEndBtn && movieEndBtn.isSelected()){
								if (movieStartBtn.isSelected()) {
									ComponentHighlighter.highlightComponent(getVisibleComponents(), cutMovieRangeWithoutProcessing);
								}else {
									ComponentHighlighter.highlightComponent(getVisibleComponents(), movieStartBtn);
								}
							}

						}
						// A highlighted preview gets a synthetic click, which toggles its
						// playback.
						if (highlightedButton instanceof PreviewDisplay) {
							PreviewDisplay pr = (PreviewDisplay) highlightedButton;
							pr.dispatchEvent(new MouseEvent(pr, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 0, 0, 0, true));
							return;
						}
						// ENTER on a table or tree switches its border between the focus and the
						// selected-focus look.
						if(highlightedButton instanceof JTable || highlightedButton instanceof JTree){
							if(highlightedButton.getBorder() == FenlevioDecorations.FOCUS_BORDER){
								highlightedButton.setBorder(FenlevioDecorations.FOCUS_BORDER_SELECTED);
							}else{
								highlightedButton.setBorder(FenlevioDecorations.FOCUS_BORDER);
							}
						}
					}
				});
				
			}
			return;
		default:
			break;
		}
		
		
		// From here on, only encoder turns are handled.
		if(!(key == ComKey.ENC_DOWN | key == ComKey.ENC_UP)){
			return;
		}
		// faster encoder turns give a bigger step
		long now = System.currentTimeMillis();
		long diff = now - lastEncoderChange;
		lastEncoderChange = now;
		// Turns more than 100 ms apart step by 1. Otherwise, for the cut bounds the step is (100 -
		// gap) * frames / 5000, so a 20 ms gap on 1000 frames gives 16; for the other tools it is
		// (100 - gap) / 5, so 20 ms gives 16. Short movies or a gap of exactly 100 ms can give 0.
		int fastR = 1;
		if(diff > 100){
			fastR = 1;
		}
		else{
			int framesCount = 0;
			if(aviReader != null){
				framesCount = aviReader.getFrames().size();
			}
			if((highlightedButton == movieStartBtn) | (highlightedButton == movieEndBtn)){
				fastR = (int) ((100 - diff) * framesCount / (100l * 50));
			}
			else{
				fastR = (int) ((100 - diff) / 5);
			}
			
		}
		// On a cut bound, the turn is handed to the changer thread: down moves forward, up moves
		// back.
		if (c == movieStartBtn || c == movieEndBtn) {
			switch (key) {
			case ENC_DOWN: {
				cutSliderChangerThread.move(fastR);
				break;
			}
			case ENC_UP:
				cutSliderChangerThread.move(-fastR);
				break;
			default:
				break;
			}
		}

		// On an adjustment or speed tool, the tool is selected first so its slider is shown, then
		// the slider changes by the step.
		if (c == btnContrast) {
			if (!((AbstractButton) c).isSelected()) {
				((AbstractButton) c).doClick(0);
			}
			changeForSlider(key, fastR, contrastSlider);
		}
		if (c == btnBrightness) {
			if (!((AbstractButton) c).isSelected()) {
				((AbstractButton) c).doClick(0);
			}
			changeForSlider(key, fastR, brightnessSlider);
		}
		if (c == btnSaturation) {
			if (!((AbstractButton) c).isSelected()) {
				((AbstractButton) c).doClick(0);
			}
			changeForSlider(key, fastR, saturationSlider);
		}
		if(c == btnPrdkoFilmu){
			if (!((AbstractButton) c).isSelected()) {
				((AbstractButton) c).doClick(0);
			}
			changeForSlider(key, fastR, previewSpeedSlider);
		}
		
	}

	/**
	 * Visible components of the window that serial navigation is working in.
	 */
	private List<JComponent> getVisibleComponents() {
		return UITools.getVisibleComponents(topLevelWindow);
	}

	/**
	 * The change is queued on the event thread. Down adds the step and up subtracts it; JSlider
	 * keeps the result within its range.
	 */
	private void changeForSlider(ComKey key, final int fastR, final JSlider js) {
		switch (key) {
		case ENC_DOWN: {
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					js.setValue(js.getValue() + fastR);
				}
			});
			break;
		}
		case ENC_UP:
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					js.setValue(js.getValue() - fastR);
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void channelEventOccured(byte channel) {
		// Keeps the text up to the first ":" and appends the channel, so channel 3 shows as
		// "...:3".
		btnZmieKana.setText(btnZmieKana.getText().split(":")[0] + ":"+channel);		
	}

	@Override
	public void batteryLevelStatusEvent(byte level) {
		// Passes the battery level to the status panel.
		baseStatus.setBatteryLevelStatus(level);
	}
	
}
