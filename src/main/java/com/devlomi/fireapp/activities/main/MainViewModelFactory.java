/*
 * Supplies the main screen's view model: whatever class is asked for, create builds a
 * MainViewModel bound to the main coroutine dispatcher.
 */
package com.devlomi.fireapp.activities.main;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.Dispatchers;

public final class MainViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkParameterIsNotNull(modelClass, "modelClass");
        return (T) new MainViewModel(Dispatchers.getMain());
    }
}
