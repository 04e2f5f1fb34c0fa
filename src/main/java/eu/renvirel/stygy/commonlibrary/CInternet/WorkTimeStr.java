package eu.renvirel.stygy.commonlibrary.CInternet;

public class WorkTimeStr
{

    /**
     * Only the check flags and the law bounds are set here. The night bounds keep their field
     * defaults.
     */
    public WorkTimeStr() //for init
    {
        CheckNightWorking = true;
        CheckBaseOfWorkingTime = true;
        Law_night_start = 0;
        Law_night_stop = 0;
    }
    public WorkTimeStr(int StartNight22,int StopNinght06, Boolean CheckNightWorking, Boolean CheckBaseOfWorkingTime, int Law_night_start, int Law_night_stop)
    {
        this.CheckNightWorking = Boolean.valueOf(true);

        this.StartNight22  = StartNight22;
        this.StopNinght06  = StopNinght06;
        this.CheckNightWorking  = CheckNightWorking  ;
        this.CheckBaseOfWorkingTime  = CheckBaseOfWorkingTime;
        this.Law_night_start  = Law_night_start;
        this.Law_night_stop  = Law_night_stop;
    }

    /**
     * 22 * 4 * 900 = 79200, which is 22 hours in seconds (4 x 900 s per hour). 6 * 4 * 900 =
     * 21600.
     */
    public int StartNight22 = 22 * 4 * 900;
    public int StopNinght06 =  6 * 4 * 900;;
    public Boolean CheckNightWorking = null;
    public Boolean CheckBaseOfWorkingTime = null;
    public int Law_night_start = 0;
    public int Law_night_stop = 0;
}
