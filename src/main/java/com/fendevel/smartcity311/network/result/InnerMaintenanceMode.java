/*
 * Holds the maintenance status for the app named by app_id: a mode flag, two messages and a URL,
 * each stored and returned unchanged.
 */
package com.fendevel.smartcity311.network.result;

public class InnerMaintenanceMode
{
  private String app_id;
  /**
   * mode defaults to false when not set and is read through isMode. Nothing here links it to the
   * messages or URL, so they may be filled while mode is false.
   */
  private boolean mode;
  private String maintenance_message;
  private String scheduled_system_maintenance_message;
  private String maintenance_url;

  public String getAppId() {
    return app_id;
  }

  public void setAppId(String app_id) {
    this.app_id = app_id;
  }

  public boolean isMode() {
    return mode;
  }

  public void setMode(boolean mode) {
    this.mode = mode;
  }

  public String getMaintenanceMessage() {
    return maintenance_message;
  }

  public void setMaintenanceMessage(String maintenance_message) {
    this.maintenance_message = maintenance_message;
  }

  public String getScheduledSystemMaintenanceMessage() {
    return scheduled_system_maintenance_message;
  }

  public void setScheduledSystemMaintenanceMessage(String scheduled_system_maintenance_message) {
    this.scheduled_system_maintenance_message = scheduled_system_maintenance_message;
  }

  public String getMaintenanceUrl() {
    return maintenance_url;
  }

  public void setMaintenanceUrl(String maintenance_url) {
    this.maintenance_url = maintenance_url;
  }
}
