package net.normelia.utility.web.component.exception;

import jakarta.servlet.http.HttpServletRequest;

import lombok.extern.slf4j.Slf4j;

import net.normelia.utility.web.component.error.ApplicationErrorPageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Slf4j
@ControllerAdvice
public class GlobalNormeliaErrorPageExceptionHandler {

    @Autowired
    private ApplicationErrorPageService applicationErrorPageService;

    @ExceptionHandler(NormeliaErrorPageException.class)
    @ResponseBody
    public ModelAndView normeliaErrorPageHandler(HttpServletRequest req, NormeliaErrorPageException ex, Model model) {
        // ex is declared as NormeliaErrorPageException, a ResponseStatusException, so the
        // ResponseStatusException overload is chosen. The page then shows ex's status and reason,
        // and that reason must not be null. The response answers with ex's status too.
        ModelAndView modelAndView = applicationErrorPageService.getCustomErrorPage(ex, model);
        modelAndView.setStatus(ex.getStatusCode());
        return modelAndView;
    }

}
