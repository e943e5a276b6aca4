/*
 * Holds no state and has only a no-argument constructor that calls Object's constructor.
 */
package br.com.sylabex.javaformsapplication.zipform;

public class jRadioButtonsPanel {

  public jRadioButtonsPanel() {
    super();
  }
}
