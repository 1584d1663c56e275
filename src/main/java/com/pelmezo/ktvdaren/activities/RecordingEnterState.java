package com.pelmezo.ktvdaren.activities;

/**
 * Initial recording state. ENTER moves to the init state; every other event uses the base
 * transition.
 */
class RecordingEnterState extends RecordingAty.RecordingState
{

    final RecordingAty activity;

    RecordingEnterState(RecordingAty aty)
    {
        aty.super();
        activity = aty;
    }

    @Override
    RecordingAty.RecordingState transit(RecordingAty.RecordingEvent event)
    {
        RecordingAty.RecordingState state = null;
        switch (event)
        {
        case ENTER:
            state = activity.initState;
            break;

        default:
            state = super.transit(event);
            break;
        }
        return state;
    }
}
