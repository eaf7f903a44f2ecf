/*
 * Holds the display data of one subscription option: its id, title, cost, period and trial period.
 * It also carries a checked flag, which starts false and is the only value that can change after
 * construction, through setChecked.
 */
package photo.translate.camera.translator.travel.sbp;

public class SubscribeItem {
  protected String sid = "";
  protected String title = "";
  protected String cost = "";
  protected String period = "";
  protected String trialPeriod = "";
  protected boolean checked = false;

  public SubscribeItem(final String sid, final String title, final String cost, final String period, final String trialPeriod) {
    this.sid = sid;
    this.title = title;
    this.cost = cost;
    this.period = period;
    this.trialPeriod = trialPeriod;
  }

  public String getSid() {
    return sid;
  }

  public String getTitle() {
    return title;
  }

  public String getCost() {
    return cost;
  }

  public String getPeriod() {
    return period;
  }

  public String getTrialPeriod() {
    return trialPeriod;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }
}
