/*
 * Builds click listeners that open a time picker for either the start or the end of a TimeRecord,
 * then recompute its duration. Each click creates a new TimePickerFragment. When a time is chosen,
 * the callback writes it to the model and its label, parses both stored times back into parts, and
 * asks TimeUtils for the duration. A start listener and an end listener built on the same model
 * each see the other's last choice.
 */
package com.team.timecalculator.row

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.team.timecalculator.R
import app.datepicker.listener.OnTimeSelectedListener
import app.timepicker.TimePickerFragment
import app.timepicker.TimeRecord
import app.timepicker.TimeUtils

class TimePickerListeners(private val activity: AppCompatActivity, private val timeUtil: TimeUtils) {

    /**
     * isStart picks which model field and which label receive the picked time; start, end and
     * result are all passed so either side can refresh the duration.
     */
    fun createClickListener(start: TextView,end:TextView,result: TextView,model: TimeRecord,isStart:Boolean,onFinished:(()->Unit)?=null):View.OnClickListener{
        return TimePickerClickListener(isStart,model,start,end,result,onFinished)
    }
    private inner class TimePickerClickListener(private val isStart:Boolean, private val model: TimeRecord, private val start: TextView, private val end:TextView, private val result: TextView, private val onFinished:(()->Unit)?=null):View.OnClickListener{
        override fun onClick(view:View){
            // The 24-hour setting is read from AppSettings on every click, so a change to it
            // applies the next time the picker opens.
            val picker= TimePickerFragment()
            // The picker opens on the current start time or end time, or an
            // empty string when that value is null.
            picker.showPicker(activity.supportFragmentManager, activity.getString(if(isStart){ R.string.s_start_time }else{ R.string.s_end_time }),
                R.style.AppTheme_App_DatePicker,
                TimePickedCallback(),
                (if(isStart){ model.startTime }else{ model.endTime })?: "",
                timeUtil,AppSettings.getInstance(activity).is24HourFormatEnabled())
        }
        inner class TimePickedCallback:OnTimeSelectedListener{
            override fun onTimeSelected(hour: Int,minute:Int){
                var duration:String?
                var startSeconds:String
                var endSeconds:String
                val selectedTime=timeUtil.formatTime(hour,minute)
                if(isStart){
                    model.startTime=selectedTime
                    start.text=selectedTime
                }else{
                    model.endTime=selectedTime
                    end.text=selectedTime
                }

                // parse both stored times back into parts to recompute the duration
                var startHour=0
                var startMinute=0
                startSeconds=""
                // Parts are read in order: if the minute fails after the hour has parsed,
                // startHour keeps its value and startMinute stays 0, and if nothing parses, both
                // stay 0.
                try {
                    val startTime=timeUtil.parseTime(model.startTime?:"",true)
                    startHour=startTime[0].toInt()
                    startMinute=startTime[1].toInt()
                    // Seconds are optional, so when the parsed array has only two elements the
                    // index error is caught and startSeconds stays empty.
                    try{
                       startSeconds=startTime[2]
                    }catch(e:NumberFormatException){//leave seconds to default
                    }catch(e:ArrayIndexOutOfBoundsException){
                    }catch(e:NullPointerException){
                    }
                }catch(e:NumberFormatException){
                }catch(e:ArrayIndexOutOfBoundsException){
                }catch(e:NullPointerException){
                }

                var endHour=0
                var endMinute=0
                endSeconds=""
                try {
                    val endTime=timeUtil.parseTime(model.endTime?:"",true)
                    endHour=endTime[0].toInt()
                    endMinute=endTime[1].toInt()
                    try{
                        endSeconds=endTime[2]
                    }catch(e:NumberFormatException){//leave seconds to default
                    }catch(e:ArrayIndexOutOfBoundsException){
                    }catch(e:NullPointerException){
                    }
                }catch(e:NumberFormatException){
                }catch(e:ArrayIndexOutOfBoundsException){
                }catch(e:NullPointerException){
                }
                // Both ends come from the model's stored values, not only the one just picked; if
                // they parse to 09:15 and 10:30, the call receives 9, 15, 10, 30 and their seconds
                // strings.
                duration=timeUtil.calculateDuration(startHour,startMinute,endHour,endMinute,startSeconds,endSeconds)
                model.time=duration
                result.text=model.time
                // onFinished runs last, after model.time and the result label are updated, so the
                // caller sees the complete record.
                onFinished?.invoke()
            }
        }
    }
}
