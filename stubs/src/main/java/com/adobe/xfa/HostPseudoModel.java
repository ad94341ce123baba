// Stand-in for com.adobe.xfa.HostPseudoModel (the XFA forms engine of Adobe, not served by any registry):
// the $host object scripts talk to. This base is a host without a viewer: it reports neutral values
// and ignores requests; an application subclasses it.
package com.adobe.xfa;

import java.util.List;

public class HostPseudoModel extends Obj {

    public String getName() {
        return "$host";
    }

    public String getAppType() {
        return "";
    }

    public String getVariation() {
        return "";
    }

    public String getVersion() {
        return "";
    }

    public String getPlatform() {
        return "";
    }

    public String getLanguage() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    public void setTitle(String title) {
    }

    public int getNumPages() {
        return 0;
    }

    public int getCurrentPage() {
        return 0;
    }

    public void setCurrentPage(int page) {
    }

    public boolean getCalculationsEnabled() {
        return true;
    }

    public void setCalculationsEnabled(boolean value) {
    }

    public boolean getValidationsEnabled() {
        return true;
    }

    public void setValidationsEnabled(boolean value) {
    }

    public void pageDown() {
    }

    public void pageUp() {
    }

    public Obj getFocus() {
        return null;
    }

    public void setFocus(String somExpr) {
    }

    public void setFocus(Node node) {
    }

    public void exportData(String fileName, boolean xmlDecl) {
    }

    public void importData(String fileName) {
    }

    public boolean importDataPermsCheck() {
        return true;
    }

    public void resetData(List<String> fieldList) {
    }

    public boolean resetDataPermsCheck(List<String> fieldList) {
        return true;
    }

    public void gotoURL(String url, boolean isAllowPopups) {
    }

    public int messageBox(String message, String title, int type, int icon) {
        return 0;
    }

    public void beep(int type) {
    }

    public void print(boolean ui, int startPage, int endPage, boolean isPrintAsImage, boolean handleReverses,
            boolean shrinkToFitPaper, boolean isSuppressGrayScales, boolean isEmitError) {
    }

    public String response(String message, String title, String defaultAnswer, boolean isHidden) {
        return null;
    }

    public void openList(String somExpr) {
    }

    public void openList(Node node) {
    }

    public String metaData(int key) {
        return "";
    }
}
