/*
 * Declares an empty class with no fields or methods.
 */
package br.com.fenvanor.pocsantdriver.adapters.views.widgets;

public class ReportWidgetAdapter {

}
