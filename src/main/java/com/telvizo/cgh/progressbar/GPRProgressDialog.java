package com.telvizo.cgh.progressbar;

import com.telvizo.cgh.utility.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Progress dialog of the updater. It is not modal, so the updater goes on working while it shows.
 */
public class GPRProgressDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * @param indeterminate
     *            whether the progress bar runs without a known end
     * @param owner
     *            frame that owns the dialog
     */
    public GPRProgressDialog(boolean indeterminate, JFrame owner) {
        super(owner, false);
        JProgressBar progressBar = new JProgressBar();
        progressBar.setIndeterminate(indeterminate);
        JPanel panel = new JPanel(new BorderLayout(0, 10));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panel.add(new JLabel(Messages.getMessage(5006)), BorderLayout.NORTH);
        panel.add(progressBar, BorderLayout.CENTER);
        setContentPane(panel);
        pack();
    }

    public void display() {
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    public void hideProgressDialog() {
        setVisible(false);
    }

    public void showProgressDialog() {
        setVisible(true);
    }

    /**
     * Disposes the dialog and its owner, so that no window keeps the program running.
     */
    public void stop() {
        dispose();
        getOwner().dispose();
    }
}
